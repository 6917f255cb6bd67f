package epic.mychart.android.library.general;

/**
 * Whether a deep link may be opened by the logged-in user.
 */
public enum AccessResult {
    ACCESS_ALLOWED,
    MISSING_SECURITY,
    INVALID_LINK
}
