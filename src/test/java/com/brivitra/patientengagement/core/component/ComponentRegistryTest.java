/*
 * Checks the shared ComponentAPIProvider singleton and a few code-to-constant lookups. A lookup by
 * key returns the registered API only when that object implements the requested interface;
 * otherwise it returns null. The fromValue and fromId methods map known codes to constants and
 * unknown codes to a fallback. The provider is one instance shared by every test in the JVM, so
 * each test's registrations are undone afterwards.
 */
package com.brivitra.patientengagement.core.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.FeatureLoadStatus;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.IDType;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.LoginRequest;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.RestrictedAccessTokenType;

import org.junit.After;
import org.junit.Test;

public class ComponentRegistryTest {
    private final ComponentAPIProvider provider = ComponentAPIProvider.getInstance();

    @After
    public void clear() {
        // Registering null is how these tests undo a registration, so later tests see nothing
        // under these two keys.
        provider.register(ComponentAPIKey.HealthSummaryBridging, null);
        provider.register(ComponentAPIKey.Application, null);
    }

    @Test
    public void lookupReturnsTheApiRegisteredUnderTheKeyWhenItFitsTheInterface() {
        // A lambda implements only IHealthSummaryBridgingComponentAPI. It therefore fits the first
        // key's interface but not IApplicationComponentAPI, even though it is registered under
        // Application too.
        IHealthSummaryBridgingComponentAPI api = context -> null;
        provider.register(ComponentAPIKey.HealthSummaryBridging, api);
        provider.register(ComponentAPIKey.Application, api);

        assertSame(api, provider.getComponentAPI(ComponentAPIKey.HealthSummaryBridging, IHealthSummaryBridgingComponentAPI.class));
        // registered, but not an application API; and a key nothing is registered under
        assertNull(provider.getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class));
        assertNull(provider.get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class));
    }

    @Test
    public void enumLookupsAndLoginRequest() {
        // Unmatched codes fall back differently: IDType and FeatureLoadStatus give UNKNOWN,
        // HomepageOverlayType gives NONE, and RestrictedAccessTokenType gives null for code 0.
        assertEquals(IDType.REL_ID, IDType.fromValue(4));
        assertEquals(IDType.UNKNOWN, IDType.fromValue(7));
        assertEquals(FeatureLoadStatus.PARTIALLY_LOADED, FeatureLoadStatus.fromValue(2));
        assertEquals(FeatureLoadStatus.UNKNOWN, FeatureLoadStatus.fromValue(5));
        assertEquals(RestrictedAccessTokenType.PreloginCovidStatus, RestrictedAccessTokenType.fromValue(2));
        assertNull(RestrictedAccessTokenType.fromValue(0));
        assertEquals(IHomePageComponentAPI.HomepageOverlayType.ONBOARDING_SCREEN, IHomePageComponentAPI.HomepageOverlayType.fromId(3));
        assertEquals(IHomePageComponentAPI.HomepageOverlayType.NONE, IHomePageComponentAPI.HomepageOverlayType.fromId(9));
        // the convenience form leaves skipValidation false
        assertFalse(new LoginRequest(null, "ann", "pw", LoginRequest.AuthType.PASSWORD, true).isSkipValidation());
    }
}
