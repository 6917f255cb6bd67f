/*
 * Checks how ActionStripButton picks its tone and container colours from the theme of whatever
 * IApplicationComponentAPI is registered with ComponentAPIProvider. With nothing registered it
 * falls back to black text and a grey container. With an application registered, the theme's
 * TINT_COLOR drives tone and text, and another branded colour fills the container. The
 * registration is cleared after each test because the provider is shared.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.IPETheme
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ActionStripButtonTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun unregister() = ComponentAPIProvider.getInstance().register(ComponentAPIKey.Application, null)

    /**
     * Assumes the background is a ColorDrawable; any other drawable type makes the cast throw.
     */
    private fun container(b: ActionStripButton) = (b.containingLinearLayout.background as ColorDrawable).color

    private fun textColor(b: ActionStripButton) = b.requireViewById<TextView>(R.id.wp_core_button_text).currentTextColor

    @Test
    fun withoutThemeTintIsBlackAndContainerGrey() {
        // Clears the registration before building the button too, so the result does not depend on
        // what ran earlier.
        unregister()
        val button = ActionStripButton(context)
        assertEquals(Color.BLACK, button.toneColor)
        assertEquals(Color.BLACK, textColor(button))
        button.applyContainerBackground()
        assertEquals(ContextCompat.getColor(context, R.color.wp_Grey69), container(button))
        // Clearing leaves a transparent ColorDrawable rather than no background, which the cast in
        // container() relies on.
        button.clearContainerBackground()
        assertEquals(Color.TRANSPARENT, container(button))
    }

    @Test
    fun registeredThemeGivesTintAndContainerBackground() {
        val theme = IPETheme { _, color -> if (color == IPETheme.BrandedColor.TINT_COLOR) Color.RED else Color.YELLOW }
        // A dynamic proxy implements the whole interface without stubbing each method: getTheme
        // returns the theme above and every other call returns null.
        val app = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IApplicationComponentAPI::class.java)) { _, m, _ ->
            if (m.name == "getTheme") theme else null
        } as IApplicationComponentAPI
        ComponentAPIProvider.getInstance().register(ComponentAPIKey.Application, app)

        val button = ActionStripButton(context)
        assertEquals(Color.RED, button.toneColor)
        assertEquals(Color.RED, textColor(button))
        button.applyContainerBackground()
        assertEquals(Color.YELLOW, container(button))
    }
}
