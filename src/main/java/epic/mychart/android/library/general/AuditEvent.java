/*
 * Holds one audit entry whose log type, command action type, message and acceptance flag are all
 * fixed when it is constructed.
 */
package epic.mychart.android.library.general;

import com.brivitra.patientengagement.core.utilities.AuditUtil;

/**
 * One entry for the organization's audit log.
 */
public class AuditEvent {
    private final AuditUtil.LogType logType;
    private final AuditUtil.CommandActionType actionType;
    private final String message;
    /**
     * Stored exactly as passed in to the constructor.
     */
    private final boolean isAcceptedOutsideMyChart;

    public AuditEvent(AuditUtil.LogType logType, AuditUtil.CommandActionType actionType, String message, boolean isAcceptedOutsideMyChart) {
        this.logType = logType;
        this.actionType = actionType;
        this.message = message;
        this.isAcceptedOutsideMyChart = isAcceptedOutsideMyChart;
    }
}
