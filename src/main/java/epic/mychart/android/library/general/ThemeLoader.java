/*
 * Fetches an organization's branding colors with one web service call. On success the colors
 * become the branding in use through ThemeUtil, an optional toast is shown, and then the listener
 * is told. On failure only the listener hears about it. Branding answers color lookups by the enum
 * constant's name and falls back to a library default color.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.webservice.WebServiceTask;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads an organization's branding from its server (operation GetBranding).
 */
public class ThemeLoader {

    /**
     * The server's answer: colors by IPETheme.BrandedColor name, e.g. "TINT_COLOR": "#0A5AA0".
     */
    public static class Branding implements IPETheme, Serializable {
        /**
         * Keyed by BrandedColor name; the map may be null when the answer carries no colors, and
         * getBrandedColor then treats every color as missing.
         */
        private HashMap<String, String> colors;

        @Override
        public int getBrandedColor(Context context, BrandedColor brandedColor) {
            // With colors {"TINT_COLOR": "#0A5AA0"}, asking for TINT_COLOR gives
            // Color.parseColor("#0A5AA0"); an absent key or a null map gives the default resource
            // color. A malformed color string makes parseColor throw IllegalArgumentException.
            String color = colors != null ? colors.get(brandedColor.name()) : null;
            return color != null ? Color.parseColor(color) : ContextCompat.getColor(context, R.color.wp_branding_default_color);
        }
    }

    /**
     * On success the branding is the one in use. When going back to login, the message is shown.
     */
    public static void loadThemeForServer(IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, boolean isTransitioningBackToLogin, String message,
                                          IAuthenticationComponentHostingApplication.IThemeListener listener) {
        // The application context serves both the request and the toast, since no activity is
        // passed in.
        Context context = MyChartManager.applicationContext;
        Map<String, Object> request = new HashMap<>();
        request.put("orgId", phonebookEntry.getOrgId());
        // The operation path is appended directly to the entry's URL, so that URL must end with a
        // slash.
        new WebServiceTask<>(context, phonebookEntry.getUrl() + "api/GetBranding", request, Branding.class)
                .setCompleteListener(branding -> {
                    // The theme is stored before the listener runs, so listener code that reads
                    // ThemeUtil.getTheme() already sees the new branding.
                    ThemeUtil.setTheme(phonebookEntry.getOrgId(), branding);
                    if (isTransitioningBackToLogin && !TextUtils.isEmpty(message)) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                    listener.onThemeLoaded(branding);
                })
                .setErrorListener(error -> listener.onThemeLoadFailed())
                .run();
    }
}
