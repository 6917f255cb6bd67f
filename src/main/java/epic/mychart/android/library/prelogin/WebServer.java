/*
 * One organization's server entry as read from the phonebook, serving both the phonebook list
 * interface and the organization interface. It holds the org's id, base URL, page URLs, contact
 * details and feature names. Many interface methods return the same field: name backs
 * getDisplayName, getTitle and getOrganizationName, and primary backs isDefault and isPrimary.
 * selected and description are per-login UI state; clear() resets them and the org's stored theme.
 * getSelectedServer ties entries to the session and the loaded phonebook.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.SupportedFeature;

import epic.mychart.android.library.R;
import epic.mychart.android.library.community.CommunityManager;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.Phonebook;
import epic.mychart.android.library.general.ThemeUtil;
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager;
import epic.mychart.android.library.utilities.PreferencesUtil;
import epic.mychart.android.library.utilities.SessionUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * One organization's server, as the phonebook lists it.
 */
public class WebServer implements IAuthenticationComponentAPI.IPhonebookEntry, IPEOrganization, Serializable {

    /**
     * NONE when the custom server preference is off, otherwise CUSTOM_SERVER_WEBSERVER; see
     * getCustomServerType.
     */
    public enum CustomServerType {
        NONE,
        CUSTOM_SERVER_WEBSERVER
    }

    private static final String KEY_CUSTOM_SERVER = "Preference_Custom_Server_Enabled";
    private static final String KEY_CUSTOM_SERVER_URL = "Preference_Custom_Server_Url";

    private String orgId;
    private String name;
    private String brandName;
    private String url;
    private String logoUrl;
    private String signUpUrl;
    private String usernameRecoveryUrl;
    private String passwordRecoveryUrl;
    private String privacyPolicyUrl;
    private String phoneNumber;
    private String email;
    private String address;
    private String region;
    private String country;
    private boolean primary;
    private int sortOrder;
    private boolean pushNotifications;
    private boolean selfSubmittedPushNotifications;
    /**
     * Names of the features the org supports; null counts as supporting none.
     */
    private ArrayList<String> features;

    /**
     * Transient, so serializing an entry drops the selection and description the login screen set.
     */
    private transient boolean selected;
    private transient String description;

    private WebServer() {
    }

    /**
     * @param url the server's base URL, ending with '/'
     */
    public WebServer(String orgId, String name, String url) {
        this.orgId = orgId;
        this.name = name;
        this.url = url;
    }

    /**
     * The custom server entry (a server address the user typed in the preferences) is offered when
     * preference "Preference_Custom_Server_Enabled" is on.
     */
    public static CustomServerType getCustomServerType() {
        return PreferencesUtil.getBoolean(KEY_CUSTOM_SERVER, false) ? CustomServerType.CUSTOM_SERVER_WEBSERVER : CustomServerType.NONE;
    }

    /**
     * The entry for the server address in preference "Preference_Custom_Server_Url".
     */
    public static WebServer createCustomServer(Context context, String name, String usernameLabel, String passwordLabel) {
        // The entry always gets org id "CUSTOM". With no URL saved, the address defaults to "",
        // which makes isEnabled false.
        return new WebServer("CUSTOM", name, PreferencesUtil.getString(KEY_CUSTOM_SERVER_URL, ""));
    }

    /**
     * The session's server, else the phonebook entry last selected; null when there is none.
     */
    public static WebServer getSelectedServer(Context context) {
        // A live session's server wins over any phonebook selection.
        if (SessionUtil.getWebServer() != null) {
            return SessionUtil.getWebServer();
        }
        Phonebook phonebook = PhonebookManager.getLoadedPhonebook();
        if (phonebook != null) {
            // Entries are scanned in phonebook order; the first one marked selected is returned,
            // even if several are marked.
            for (WebServer server : phonebook.getWebServers()) {
                if (server.selected) {
                    return server;
                }
            }
        }
        return null;
    }

    /**
     * The URL of one of the server's operations.
     */
    public String getApiUrl(String operation) {
        return url + "api/" + operation;
    }

    /**
     * Forgets what a login left on the entry.
     */
    public void clearLoginData() {
        selected = false;
        description = null;
    }

    public void clearBranding() {
        ThemeUtil.clearTheme(orgId);
    }

    public boolean supportsPushNotifications() {
        return pushNotifications;
    }

    public boolean supportsSelfSubmittedPushNotifications() {
        return selfSubmittedPushNotifications;
    }

    /**
     * @param feature a SupportedFeature name or a library feature such as "PASSCODE_LOGIN"
     */
    public boolean hasFeature(String feature) {
        // Exact, case-sensitive match against the stored names.
        return features != null && features.contains(feature);
    }

    @Override
    public boolean isFeatureAvailable(SupportedFeature feature) {
        // Matched by the enum constant's name, so the server's list must spell features the same
        // way.
        return hasFeature(feature.name());
    }

    public String getSignUpUrl() {
        return signUpUrl;
    }

    public String getUsernameRecoveryUrl() {
        return usernameRecoveryUrl;
    }

    public String getPasswordRecoveryUrl() {
        return passwordRecoveryUrl;
    }

    @Override
    public String getOrgId() {
        return orgId;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void openInBrowser(Context context) {
        CommunityManager.getInstance().openUrl(url);
    }

    @Override
    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    @Override
    public boolean isSecure() {
        return url != null && url.startsWith("https:");
    }

    @Override
    public int getIconResId(Context context) {
        return R.drawable.branding_splash_logo;
    }

    @Override
    public boolean isAvailable(Context context) {
        return isEnabled();
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    /**
     * Usable: it has a server address.
     */
    @Override
    public boolean isEnabled() {
        // isAvailable and isVisible both delegate here, so an entry with a null or empty url is
        // neither listed nor usable.
        return url != null && !url.isEmpty();
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The logo's URL.
     */
    @Override
    public String getLabel() {
        return logoUrl;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public boolean isDefault() {
        return primary;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getHost() {
        return Uri.parse(url).getHost();
    }

    /**
     * The logo is not downloaded; getLabel() gives its URL.
     */
    @Override
    public Bitmap getLogo() {
        return null;
    }

    /**
     * Opens the login screen with this entry selected.
     */
    @Override
    public void openLogin(Context context) {
        // Marking the entry selected first lets getSelectedServer find it once the login screen
        // asks.
        setSelected(true);
        // The new-task flag lets this start from a Context that is not an Activity.
        context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public int getColor(Context context) {
        return ContextCompat.getColor(context, R.color.wp_branding_default_color);
    }

    /**
     * The phonebook lists no providers.
     */
    @Override
    public Collection getProviders() {
        return new ArrayList<>();
    }

    @Override
    public String getSubtitle() {
        return region;
    }

    /**
     * A branded app is locked to its own organization.
     */
    @Override
    public boolean isLocked() {
        // In an app that is not branded nothing is locked. In a branded app every entry whose org
        // id differs, ignoring case, from the application key is locked.
        return MyChartManager.isBrandedApp() && !orgId.equalsIgnoreCase(MyChartManager.getApplicationKey());
    }

    @Override
    public void clear() {
        // Per-login state is reset first, then the org's stored theme is removed by its org id.
        clearLoginData();
        clearBranding();
    }

    @Override
    public String getEntryType() {
        // Simple class name, so a subclass reports its own name.
        return getClass().getSimpleName();
    }

    @Override
    public String getTag() {
        return orgId;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public String getMyChartBrandName() {
        return brandName;
    }

    @Override
    public String getOrganizationName() {
        return name;
    }

    @Override
    public String getWebsiteName() {
        return getHost();
    }

    @Override
    public String getEmail() {
        return email;
    }

    /**
     * Shows the organization's name and phone number.
     */
    @Override
    public void showInfo(Context context) {
        // Without a phone number only the name is shown; otherwise the name and number are joined
        // by a space.
        Toast.makeText(context, phoneNumber != null ? name + " " + phoneNumber : name, Toast.LENGTH_LONG).show();
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public int getTextColor(Context context) {
        return ContextCompat.getColor(context, R.color.wp_phonebook_entry_text_color);
    }

    @Override
    public boolean isVisible() {
        return isEnabled();
    }

    @Override
    public String getRegion() {
        return region;
    }

    @Override
    public int getBackgroundColor(Context context) {
        return ContextCompat.getColor(context, R.color.wp_phonebook_entry_background_color);
    }

    @Override
    public String getCountry() {
        return country;
    }

    @Override
    public int getSortOrder(Context context) {
        return sortOrder;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int getPadding(Context context) {
        // getPadding and getMargin read the same dimension, so both spacings change together.
        return context.getResources().getDimensionPixelSize(R.dimen.wp_phonebook_entry_spacing);
    }

    @Override
    public int getMargin(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_phonebook_entry_spacing);
    }

    @Override
    public boolean isPrimary() {
        return primary;
    }
}
