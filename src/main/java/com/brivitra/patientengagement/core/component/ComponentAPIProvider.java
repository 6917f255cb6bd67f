package com.brivitra.patientengagement.core.component;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Process-wide registry of component APIs, one per key. The same object may be registered
 * under several keys; registering null under a key removes it.
 */
public class ComponentAPIProvider {
    private static final ComponentAPIProvider INSTANCE = new ComponentAPIProvider();

    private final Map<ComponentAPIKey, IComponentAPI> apis = Collections.synchronizedMap(new EnumMap<>(ComponentAPIKey.class));

    public static ComponentAPIProvider getInstance() {
        return INSTANCE;
    }

    public void register(ComponentAPIKey key, IComponentAPI api) {
        apis.put(key, api);
    }

    /**
     * The API registered under the key, or null when none is or it does not implement apiClass.
     */
    public <T extends IComponentAPI> T getComponentAPI(ComponentAPIKey key, Class<T> apiClass) {
        IComponentAPI api = apis.get(key);
        return apiClass.isInstance(api) ? apiClass.cast(api) : null;
    }

    public <T extends IComponentAPI> T get(ComponentAPIKey key, Class<T> apiClass) {
        return getComponentAPI(key, apiClass);
    }
}
