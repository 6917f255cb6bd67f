package com.brivitra.patientengagement.core.utilities.tooltips;

/**
 * On/off states of the web-session tools, shared by the whole process; index 0 is the web
 * session tool itself.
 */
public class ToolTipManager {
    private static final boolean[] WEB_SESSION_TOOL_STATES = new boolean[1];

    public static boolean[] getWebSessionToolStates() {
        return WEB_SESSION_TOOL_STATES;
    }
}
