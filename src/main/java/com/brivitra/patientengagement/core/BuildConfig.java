package com.brivitra.patientengagement.core;

public final class BuildConfig {
    public static final byte[] apiKeyBytes = {48, 48, 48, 48, 48, 48, 48, 48, 45, 48, 48, 48, 48, 45, 48, 48, 48, 48, 45, 48, 48, 48, 48, 45, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48};
}
