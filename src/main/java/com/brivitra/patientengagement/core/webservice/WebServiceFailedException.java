package com.brivitra.patientengagement.core.webservice;

/**
 * A failed web-service call; getErrorType() tells why and is never null.
 */
public class WebServiceFailedException extends Exception {
    public enum ErrorType {
        /** No active network, or the server could not be reached. */
        NoNetworkConnectionError,
        /** HTTP 429: the server is overloaded. */
        TooManyRequestsError,
        /** Any other HTTP status outside 2xx. */
        HttpError,
        /** The answer was not the JSON expected. */
        InvalidResponseError,
        /** Any other failure while talking to the server. */
        UnknownError
    }

    private final ErrorType errorType;

    public WebServiceFailedException(ErrorType errorType, String message, Throwable cause) {
        super(message, cause);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
