package com.brivitra.patientengagement.core.ui.buttons

/** How strongly a [CoreButton] stands out: filled, outlined or text only. */
enum class ButtonPriority {
    PRIMARY,
    SECONDARY,
    TERTIARY
}
