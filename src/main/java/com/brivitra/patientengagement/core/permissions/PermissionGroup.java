package com.brivitra.patientengagement.core.permissions;

import android.Manifest;
import android.os.Build;

public enum PermissionGroup {
    NOTIFICATION;

    /**
     * The runtime permissions of the group on this device; empty where none is asked for.
     */
    public String[] getPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.POST_NOTIFICATIONS} : new String[0];
    }
}
