/*
 * Drives ButtonSandboxFragment inside a bare FragmentActivity and checks that its controls change
 * every sample CoreButton together. Clicking any sample cycles tone and priority, and switches
 * move the icon, disable, show loading and stack vertically. The set and pair buttons toggle long
 * text, and the scroll-aware sample's container follows the scroll position. Views are found by id
 * on the activity. The main looper is idled after setup and after scrolling, so posted work has
 * run before the assertions.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.brivitra.patientengagement.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ButtonSandboxFragmentTest {
    private lateinit var activity: FragmentActivity

    @Before
    fun showSandbox() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, ButtonSandboxFragment()).commitNow()
        idle()
    }

    /**
     * Runs every task queued on the main looper; under Robolectric posted work otherwise stays
     * pending.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun <T : View> v(id: Int): T = activity.requireViewById(id)
    private fun color(id: Int) = ContextCompat.getColor(activity, id)
    private fun flip(id: Int) = v<Switch>(id).performClick()
    /**
     * A getter rather than a stored list, so the views are looked up again on each use. The five
     * samples are in layout order, and index 3 is the scroll-aware one.
     */
    private val samples
        get() = listOf(R.id.first_sample_button, R.id.second_sample_button, R.id.third_sample_button,
            R.id.scroll_aware_button, R.id.fifth_sample_button).map { v<CoreButton>(it) }
    private fun text(b: CoreButton) = b.requireViewById<TextView>(R.id.wp_core_button_text)
    /**
     * A safe cast, so a body without a GradientDrawable yields null instead of throwing.
     */
    private fun fill(b: CoreButton) = (b.requireViewById<View>(R.id.wp_core_button_body).background as? GradientDrawable)
    /** Text colour, whether there is a shape, and its fill colour (null when only outlined). */
    private fun look(b: CoreButton) = Triple(text(b).currentTextColor, fill(b) != null, fill(b)?.color?.defaultColor)

    @Test
    fun clickingCyclesToneAndPriorityOnEveryButton() {
        val first = look(samples[0])
        // Nine clicks rotate over the five samples (click i goes to sample i % 5, so samples 0 to
        // 3 are clicked twice and sample 4 once). After each click, all five must look the same as
        // sample 0.
        val looks = (0 until 9).map { i ->
            samples[i % 5].performClick()
            look(samples[0]).also { l -> samples.forEach { assertEquals(l, look(it)) } }
        }
        assertEquals(9, looks.toSet().size) // every tone in every priority
        // The first click lands on white text over a shape filled with the positive colour.
        assertEquals(Triple(Color.WHITE, true, color(R.color.wp_core_button_positive)), looks[0])
        // The ninth look equals the look before any click, so the cycle closes after nine steps.
        assertEquals(first, looks[8])
    }

    @Test
    fun switchesPlaceIconDisableLoadAndStack() {
        flip(R.id.icon_after_text_switch)
        // compoundDrawablesRelative is ordered start, top, end, bottom. With the icon after the
        // text it sits at index 2 and the start slot is empty.
        samples.forEach { assertNull(text(it).compoundDrawablesRelative[0]); assertNotNull(text(it).compoundDrawablesRelative[2]) }
        flip(R.id.vertical_switch)
        // Stacked vertically, the icon after the text goes below it (index 3). Flipping icon-after
        // back then puts it above (index 1).
        samples.forEach { assertNotNull(text(it).compoundDrawablesRelative[3]) }
        flip(R.id.icon_after_text_switch)
        samples.forEach { assertNotNull(text(it).compoundDrawablesRelative[1]) }

        flip(R.id.disabled_switch)
        samples.forEach { assertFalse(it.isEnabled) }
        // Sample 0's fill moves to the disabled colour and, once re-enabled, to the default one.
        assertEquals(color(R.color.wp_core_button_disabled), fill(samples[0])!!.color!!.defaultColor)
        flip(R.id.disabled_switch)
        assertEquals(color(R.color.wp_core_button_default), fill(samples[0])!!.color!!.defaultColor)

        // The progress view is looked up once. Loading shows it, disables every button and makes
        // the text INVISIBLE, which still takes layout space. Turning loading off removes the
        // progress view with GONE.
        val progress = samples[0].requireViewById<View>(R.id.wp_core_button_progress)
        flip(R.id.loading_switch)
        assertEquals(View.VISIBLE, progress.visibility)
        samples.forEach { assertFalse(it.isEnabled); assertEquals(View.INVISIBLE, text(it).visibility) }
        flip(R.id.loading_switch)
        assertEquals(View.GONE, progress.visibility)
        samples.forEach { assertTrue(it.isEnabled); assertEquals(View.VISIBLE, text(it).visibility) }
    }

    @Test
    fun buttonSetAndPairToggleLongText() {
        // Each of the four buttons switches to a long label on the first click and back to its
        // short label on the second.
        mapOf(R.id.button_set_primary_button to "Button", R.id.button_set_secondary_button to "Second Button",
            R.id.button_pair_first_button to "Button One", R.id.button_pair_second_button to "Button Two").forEach { (id, short) ->
            val button = v<CoreButton>(id)
            button.performClick()
            assertTrue(button.text.startsWith("This is a long string"))
            button.performClick()
            assertEquals(short, button.text)
        }
    }

    @Test
    fun scrollAwareButtonShowsContainerWhileContentIsBelow() {
        // While content lies below the visible area, the scroll-aware container shows the
        // container colour. Scrolling by the child's full height reaches the bottom and turns it
        // transparent.
        val container = samples[3].containingLinearLayout
        val scroll = v<ScrollView>(R.id.scroll_view)
        assertEquals(color(R.color.wp_core_button_container), (container.background as ColorDrawable).color)
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        idle()
        assertEquals(Color.TRANSPARENT, (container.background as ColorDrawable).color)
        // No idle here: the assertion expects the colour restored as soon as scrollTo returns.
        scroll.scrollTo(0, 0)
        assertEquals(color(R.color.wp_core_button_container), (container.background as ColorDrawable).color)
    }
}
