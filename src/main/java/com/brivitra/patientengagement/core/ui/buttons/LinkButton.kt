package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.LayoutRes
import com.brivitra.patientengagement.core.R

/** A [CoreButton] that starts as a link: text only, no fill or outline. */
open class LinkButton(context: Context, attrs: AttributeSet?, defStyleAttr: Int, @LayoutRes layoutRes: Int) :
    CoreButton(context, attrs, defStyleAttr, layoutRes) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, R.layout.wp_core_button)

    init {
        setPriority(ButtonPriority.TERTIARY)
    }
}
