/*
 * Declares deep-link handling: turning link strings or Uris into IDeepLink objects, building
 * Intents from them, checking a person's access, and dispatching, launching or navigating with
 * optional data stores, flags and fragment targets. The implementation also keeps a last deep link
 * that can be read, cleared or reset.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.session.IPEPerson;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public interface IDeepLinkComponentAPI extends IComponentAPI {

    String getScheme();

    boolean handleDeepLink(Context callingContext, String deepLink);

    /**
     * Takes the same identifier and parameter map as createDeepLink, plus a boxed ignoreLock flag.
     */
    IDeepLink createDeepLinkWithFlag(DeepLinkFeatureIdentifier identifier, HashMap params, Boolean ignoreLock);

    IDeepLink createDeepLink(DeepLinkFeatureIdentifier identifier, HashMap params);

    boolean dispatchDeepLink(Context callingContext, String deepLink, Map dataStore);

    /**
     * Adds a set of link attribute names to the context, link and data store that dispatchDeepLink
     * takes.
     */
    boolean handleDeepLinkWithParams(Context callingContext, String deepLink, Map dataStore, Set linkAttributeNames);

    Intent buildDeepLinkIntent(String deepLink, Context context);

    void clearDeepLink();

    String getLastDeepLink();

    IDeepLink getDefaultDeepLink();

    IDeepLink parseUri(Uri uri);

    ComponentAccessResult checkAccess(String deepLink, IPEPerson callingPerson);

    boolean navigateDeepLink(Context context, IDeepLink deepLink, int flags, Fragment fragment);

    void resetDeepLinks();

    boolean launchDeepLink(Context context, IDeepLink deepLink);
}
