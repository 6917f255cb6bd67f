package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPETheme

/**
 * ActionStripButton is a LinkButton designed for use in an ActionStrip. It provides different
 * default attributes for the LinkButton, including a different background color on the container.
 */
class ActionStripButton: LinkButton {
    override var putIconAfterText: Boolean = false
    override var buttonOrientation: ButtonOrientation = ButtonOrientation.HORIZONTAL

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr, R.layout.wp_core_action_strip_button) {
        // Default tone color is the theme's tint color, or black when there is no theme
        this.toneColor = getTheme()?.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR)
            ?: Color.BLACK
    }

    override fun applyContainerBackground() {
        containingLinearLayout.setBackgroundColor(getTheme()?.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR) ?: ContextCompat.getColor(context, R.color.wp_Grey69))
    }

    override fun clearContainerBackground() {
        containingLinearLayout.setBackgroundColor(Color.TRANSPARENT)
    }
}
