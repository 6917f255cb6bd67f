package com.brivitra.patientengagement.core.utilities;

import com.brivitra.patientengagement.core.session.IPEUser;

/**
 * Reached from Java as PrintUtil.Companion, the way a Kotlin companion object is.
 */
public class PrintUtil {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Printing needs the user's PRINTING security point.
         */
        public boolean isPrintingAllowed(IPEUser user) {
            return user.hasSecurityPoint("PRINTING");
        }
    }
}
