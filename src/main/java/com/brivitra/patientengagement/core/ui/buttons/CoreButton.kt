/*
 * A FrameLayout whose look is recomputed from a small set of state: tone colour, priority,
 * disabled and loading flags feed applyStyle, while icon position and orientation feed placeIcon.
 * Every public setter stores its value and then reruns the matching method, so style never has to
 * be patched piecemeal. The init block binds the views from the inflated layout before either
 * method runs, and setScrollView ties the container background to whether a ScrollView has more
 * content below.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.IPETheme

/**
 * A button drawn in a [ButtonTone] and [ButtonPriority], with an optional icon (`android:src`) beside or
 * around its text (`android:text`). It inflates the given layout, which holds the container, body, text and
 * progress views.
 */
open class CoreButton(context: Context, attrs: AttributeSet?, defStyleAttr: Int, @LayoutRes layoutRes: Int) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Uses no default style and the standard wp_core_button layout.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, R.layout.wp_core_button)

    /** When true the icon goes after the text. */
    open var putIconAfterText: Boolean = false
        set(value) {
            field = value
            // Re-places the icon at once so the new side shows without another call.
            placeIcon()
        }
    /**
     * Assigning this property directly does not move the icon; setOrientation also reruns
     * placeIcon.
     */
    open var buttonOrientation: ButtonOrientation = ButtonOrientation.HORIZONTAL

    /** The colour the button is drawn in; set by [setTone]. */
    var toneColor: Int = ContextCompat.getColor(context, ButtonTone.DEFAULT.color)
        set(value) {
            // The initializer sets the field without this setter, so styling at construction comes
            // from init's applyStyle call.
            field = value
            applyStyle()
        }

    val containingLinearLayout: LinearLayout
    private val body: FrameLayout
    private val textView: TextView
    private val progress: ProgressBar
    /**
     * Read once from android:src at construction; there is no way to change it afterwards.
     */
    private val icon: Drawable?
    private var currentPriority = ButtonPriority.PRIMARY
    private var disabled = false
    private var loading = false

    val text: String get() = textView.text.toString()

    init {
        // Attaches the layout as children of this view; it must run before the lookups, each of
        // which throws if its id is missing.
        LayoutInflater.from(context).inflate(layoutRes, this, true)
        containingLinearLayout = ViewCompat.requireViewById<LinearLayout>(this, R.id.wp_core_button_container)
        body = ViewCompat.requireViewById<FrameLayout>(this, R.id.wp_core_button_body)
        textView = ViewCompat.requireViewById<TextView>(this, R.id.wp_core_button_text)
        progress = ViewCompat.requireViewById<ProgressBar>(this, R.id.wp_core_button_progress)
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.src, android.R.attr.text), defStyleAttr, 0)
        icon = a.getDrawable(0)
        textView.text = a.getText(1)
        // The TypedArray is recycled only after both values are read.
        a.recycle()
        placeIcon()
        // Both calls need the bound views, so they come last in init.
        applyStyle()
    }

    fun setText(text: CharSequence) {
        textView.text = text
    }

    fun setPriority(priority: ButtonPriority) {
        currentPriority = priority
        applyStyle()
    }

    fun setTone(tone: ButtonTone) {
        // Goes through the toneColor setter, which restyles the button.
        toneColor = ContextCompat.getColor(context, tone.color)
    }

    fun setDisabled(disabled: Boolean) {
        this.disabled = disabled
        applyStyle()
    }

    /** Shows a spinner instead of the text, ignores clicks and announces [a11yAnnouncement]. */
    fun startLoading(a11yAnnouncement: String) {
        loading = true
        // applyStyle hides the text, shows the spinner and disables clicks.
        applyStyle()
        announceForAccessibility(a11yAnnouncement)
    }

    fun stopLoading() {
        loading = false
        applyStyle()
    }

    fun setOrientation(orientation: ButtonOrientation) {
        buttonOrientation = orientation
        placeIcon()
    }

    /** The registered application theme, or null when there is none. */
    fun getTheme(): IPETheme? = ComponentAPIProvider.getInstance()
        .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.theme

    /** Shows the container background while [scrollView] has content below, i.e. content runs under the button. */
    fun setScrollView(scrollView: ScrollView) {
        val follow = { if (scrollView.canScrollVertically(1)) applyContainerBackground() else clearContainerBackground() }
        // setOnScrollChangeListener replaces any listener the ScrollView already had.
        scrollView.setOnScrollChangeListener { _, _, _, _, _ -> follow() }
        // The layout listener catches content growing or shrinking without a scroll.
        scrollView.viewTreeObserver.addOnGlobalLayoutListener { follow() }
        // Sets the right background immediately instead of waiting for the first scroll or layout.
        follow()
    }

    open fun applyContainerBackground() {
        containingLinearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.wp_core_button_container))
    }

    open fun clearContainerBackground() {
        containingLinearLayout.setBackgroundColor(Color.TRANSPARENT)
    }

    private fun placeIcon() {
        // buttonOrientation may still be null while a subclass that overrides it is being constructed
        val before = if (putIconAfterText) null else icon
        val after = if (putIconAfterText) icon else null
        if (buttonOrientation == ButtonOrientation.VERTICAL) {
            // Vertical puts the icon in the top or bottom slot; horizontal uses the relative start
            // and end slots, which swap in right-to-left layouts.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, before, null, after)
        } else {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(before, null, after, null)
        }
    }

    private fun applyStyle() {
        // Disabled overrides the tone, so a negative button greys out like any other.
        val color = if (disabled) ContextCompat.getColor(context, R.color.wp_core_button_disabled) else toneColor
        val density = resources.displayMetrics.density
        // Tertiary has no background at all, only coloured text.
        body.background = if (currentPriority == ButtonPriority.TERTIARY) null else GradientDrawable().apply {
            // Sizes are in dp scaled to pixels: at density 2.0 the corner radius is 16 px.
            cornerRadius = 8 * density
            // Primary is filled; secondary gets a 2 dp outline, e.g. 3 px at density 1.5 after
            // truncation by toInt.
            if (currentPriority == ButtonPriority.PRIMARY) setColor(color) else setStroke((2 * density).toInt(), color)
        }
        // On a filled primary button text, icon and spinner are white; otherwise they take the
        // button colour.
        val content = ColorStateList.valueOf(if (currentPriority == ButtonPriority.PRIMARY) Color.WHITE else color)
        textView.setTextColor(content)
        textView.compoundDrawableTintList = content
        progress.indeterminateTintList = content
        // INVISIBLE keeps the text's space, so the button keeps its size while the spinner shows.
        textView.visibility = if (loading) INVISIBLE else VISIBLE
        progress.visibility = if (loading) VISIBLE else GONE
        // Clicks work only when the button is neither disabled nor loading.
        isEnabled = !disabled && !loading
    }
}
