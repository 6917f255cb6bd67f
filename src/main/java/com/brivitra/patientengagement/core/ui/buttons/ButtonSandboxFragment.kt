/*
 * Builds a demo screen that inflates a view binding, gathers five sample CoreButtons into one list
 * and wires switches and clicks so each change applies to every listed button at once. Clicking
 * any sample button advances a shared tone and priority counter pair and reapplies both values.
 * The binding and list exist only between onCreateView and onDestroyView, so the listeners set in
 * onViewCreated depend on inflation having already run.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.databinding.WpCoreButtonSandboxBinding

/**
 * Test class which showcases the capabilities of the [CoreButton]. Contains inputs for each property
 * and type of core button.
 */
class ButtonSandboxFragment: Fragment() {
    private var binding: WpCoreButtonSandboxBinding? = null
    /**
     * Throws if read while binding is null, such as before onCreateView or after onDestroyView.
     */
    private val requireBinding: WpCoreButtonSandboxBinding get() = binding!!
    private var toneIndex: Int = 0
    private var priorityIndex: Int = 0
    private val buttons: MutableList<CoreButton> = mutableListOf()

    /**
     * The indices advance like an odometer: tone moves on each click, and only when it wraps to 0
     * does priority move. For example, with three tones, tone goes 1, 2, then back to 0 while
     * priority goes up by one; priority wraps to 0 when it reaches the number of priorities.
     */
    fun cycleToneAndPriority() {
        toneIndex++
        if (toneIndex == ButtonTone.values().size) {
            toneIndex = 0
            priorityIndex++
            if (priorityIndex == ButtonPriority.values().size) priorityIndex = 0
        }

        buttons.forEach {
            it.setPriority(ButtonPriority.values()[priorityIndex])
            it.setTone(ButtonTone.values()[toneIndex])
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = WpCoreButtonSandboxBinding.inflate(inflater, container, false)

        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        binding = null
        // onViewCreated adds the five buttons again, so without clearing here a recreated view
        // would leave the list holding stale and duplicate buttons.
        buttons.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        buttons.add(requireBinding.firstSampleButton)
        buttons.add(requireBinding.secondSampleButton)
        buttons.add(requireBinding.thirdSampleButton)
        buttons.add(requireBinding.scrollAwareButton)
        buttons.add(requireBinding.fifthSampleButton)

        buttons.forEach {
            it.setOnClickListener { cycleToneAndPriority() }
        }

        requireBinding.iconAfterTextSwitch.setOnCheckedChangeListener { _, checked ->
            buttons.forEach {
                it.putIconAfterText = checked
            }
        }

        requireBinding.disabledSwitch.setOnCheckedChangeListener { _, checked ->
            buttons.forEach {
                it.setDisabled(checked)
            }
        }

        requireBinding.loadingSwitch.setOnCheckedChangeListener { _, checked ->
            buttons.forEach {
                // When the switch is checked, the string is passed to startLoading as the
                // accessibility announcement.
                if (checked) it.startLoading("Example developer set loading accessibility announcement") else it.stopLoading()
            }
        }

        requireBinding.verticalSwitch.setOnCheckedChangeListener { _, checked ->
            buttons.forEach { it.setOrientation(if (checked) ButtonOrientation.VERTICAL else ButtonOrientation.HORIZONTAL) }
        }

        val longText = "This is a long string that will force the button set to be vertical"

        // Each of the four button-set and pair buttons swaps its text between a short label and
        // longText on each click.
        requireBinding.buttonSetPrimaryButton.setOnClickListener {
            requireBinding.buttonSetPrimaryButton.setText(if (requireBinding.buttonSetPrimaryButton.text == longText) "Button" else longText)
        }

        requireBinding.buttonSetSecondaryButton.setOnClickListener {
            requireBinding.buttonSetSecondaryButton.setText(if (requireBinding.buttonSetSecondaryButton.text == longText) "Second Button" else longText)
        }

        requireBinding.buttonPairFirstButton.setOnClickListener {
            requireBinding.buttonPairFirstButton.setText(if (requireBinding.buttonPairFirstButton.text == longText) "Button One" else longText)
        }

        requireBinding.buttonPairSecondButton.setOnClickListener {
            requireBinding.buttonPairSecondButton.setText(if (requireBinding.buttonPairSecondButton.text == longText) "Button Two" else longText)
        }

        // scrollAwareButton is also in the buttons list, so it receives the shared switch changes
        // as well as this scroll view.
        requireBinding.scrollAwareButton.setScrollView(requireBinding.scrollView)

        val context = context
        // Runs only when the hosting context implements IComponentHost; the progress indicator is
        // shown and then hidden at once.
        if (context is IComponentHost) {
            context.setProgressVisible(true)
            context.setProgressVisible(false)
        }
    }
}
