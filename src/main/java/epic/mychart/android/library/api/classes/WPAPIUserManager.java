/*
 * A static-only facade that reports login status; the private constructor prevents instances.
 */
package epic.mychart.android.library.api.classes;

import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.utilities.SessionUtil;

public final class WPAPIUserManager {

    private WPAPIUserManager() {
    }

    /**
     * FULLY_AUTHENTICATED while a user is logged in, NOT_AUTHENTICATED otherwise.
     */
    public static WPAPIAuthenticationStatus getAuthenticationStatus() {
        // Any stored authenticate response counts as logged in.
        return SessionUtil.getAuthenticateResponse() != null ? WPAPIAuthenticationStatus.FULLY_AUTHENTICATED : WPAPIAuthenticationStatus.NOT_AUTHENTICATED;
    }
}
