/*
 * Wraps the exception from a failed web service call so the failure can be passed around as one
 * value.
 */
package epic.mychart.android.library.customobjects;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * A failed server call.
 */
public class ServiceError {
    private final WebServiceFailedException exception;

    public ServiceError(WebServiceFailedException exception) {
        this.exception = exception;
    }
}
