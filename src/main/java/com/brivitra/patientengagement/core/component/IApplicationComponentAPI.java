/*
 * Declares the application-wide component: the Android Context and Application, session state
 * (initialized, authenticated, locked, biometric, active session), the current user and patient
 * contexts, theme, brand and version, and actions that start, switch, clear or reset a session and
 * show or refresh home. Every implementation must supply the abstract methods, while the default
 * methods return fixed empty strings, false, true, null or the default locale, so an
 * implementation overrides only what it supports.
 */
package com.brivitra.patientengagement.core.component;

import android.app.Application;
import android.content.Context;

import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

public interface IApplicationComponentAPI extends IComponentAPI {

  Context getContext();
  Application getApplication();

  void refresh();

  String getErrorMessage(Context callingContext);

  boolean isInitialized();

  boolean isUserAuthenticated();

  UserContext getUserContext();

  boolean isLocked();

  boolean isBiometricEnabled();

  PatientContext getPatientContext();

  IPETheme getTheme();

  void refreshHome(Context context);

  String getDisplayName(Context context);

  void showHome(Context context);

  void startSession(Context context, String email, boolean requiresBirthdateCodeAuth, boolean skipInitProgressBar);

  String getBrandName();

  String getAppVersion();

  void switchPerson(Context context, IPEPerson person);

  /**
   * The default is the empty string rather than null, so an emptiness check is what tells that no
   * token is available.
   */
  default String getSessionToken() {
    return "";
  }

  default boolean shouldShowOnboarding() {
    return false;
  }

  default boolean isProxyMode() {
    return false;
  }

  default boolean shouldShowSplash() {
    return false;
  }

  default String getUserAgent() {
    return "";
  }

  /**
   * Every locale getter here defaults to PELocale.getDefaultLocale() except
   * getFallbackLocaleOrNull, which defaults to null, so callers of that one must handle null.
   */
  default PELocale getFallbackLocale() {
    return PELocale.getDefaultLocale();
  }

  default PELocale getFallbackLocaleOrNull() {
    return null;
  }

  default PELocale getCurrentLocale() {
    return PELocale.getDefaultLocale();
  }

  default PELocale getLocaleForPatient() {
    return PELocale.getDefaultLocale();
  }

  default PELocale getSupportedLocale() {
    return PELocale.getDefaultLocale();
  }

  default PELocale getLocaleOverride() {
    return PELocale.getDefaultLocale();
  }

  default PELocale getAppLocale() {
    return PELocale.getDefaultLocale();
  }

  default String getStartupMessage(Context callingContext, boolean shouldShowFullScreenOnNonTablets) {
    return "";
  }

  default String getOrgId() {
    return "";
  }

  default boolean isDebugMode() {
    return false;
  }

  default void onPhonebookSelected(Context context, IAuthenticationComponentAPI.IPhonebookEntry entry) {
  }

  void clearSession();

  void reset();

  boolean hasActiveSession();

  default void onAppResume(Context context) {
  }

  /**
   * Enabled by default, unlike the other boolean defaults here, which all return false.
   */
  default boolean isEnabled() {
    return true;
  }
}
