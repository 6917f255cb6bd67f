package com.brivitra.patientengagement.core.deeplink;

import java.io.Serializable;
import java.util.Collection;

public interface IDeepLink extends Serializable {
    /**
     * Mutable: callers add options to the link.
     */
    Collection<DeepLinkOption> getOptions();
}
