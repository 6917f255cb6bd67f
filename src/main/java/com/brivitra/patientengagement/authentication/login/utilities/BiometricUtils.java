package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

public class BiometricUtils {
    /**
     * True when the device has a fingerprint reader with at least one finger enrolled.
     */
    public static boolean isBiometricAvailable(Context context) {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }
}
