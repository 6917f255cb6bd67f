package com.brivitra.patientengagement.core.ui.buttons

import androidx.annotation.ColorRes
import com.brivitra.patientengagement.core.R

/** The colour a [CoreButton] is drawn in, telling what its action means. */
enum class ButtonTone(@get:ColorRes val color: Int) {
    DEFAULT(R.color.wp_core_button_default),
    POSITIVE(R.color.wp_core_button_positive),
    NEGATIVE(R.color.wp_core_button_negative)
}
