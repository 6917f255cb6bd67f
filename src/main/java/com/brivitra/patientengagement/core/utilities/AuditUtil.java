/*
 * Two enums, each with one constant, naming an audit log type and a command action type.
 */
package com.brivitra.patientengagement.core.utilities;

public class AuditUtil {
    public enum LogType {
        DeclineTermsAndConditions
    }

    public enum CommandActionType {
        Put
    }
}
