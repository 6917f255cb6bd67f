package com.brivitra.patientengagement.core.component;

/**
 * Common parent of every component API; the registry (ComponentAPIProvider) holds these.
 */
public interface IComponentAPI {
    default boolean isPrintingAllowed() {
        return false;
    }

    default boolean isWebSessionToolOn() {
        return false;
    }

    default boolean hasUserViewedNotifications() {
        return false;
    }
}
