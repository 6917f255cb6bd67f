package com.brivitra.patientengagement.core.ui.buttons

/** How a [CoreButton] places its icon: beside the text or stacked above/below it. */
enum class ButtonOrientation {
    HORIZONTAL,
    VERTICAL
}
