/*
 * Maps each login outcome to a fixed integer and back, and turns the server's login status into
 * one of these codes. fromInt checks every constant and falls back to UNKNOWN, so any integer
 * decodes to some constant. getCodeForStatus covers eight statuses by name and sends every other
 * status to GENERIC_ERROR.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;

/**
 * Why a login ended. The values travel in intent extras, so they must stay distinct and fixed.
 */
public enum LoginResultCode {
    UNKNOWN(-1),
    SUCCESS(0),
    GENERIC_ERROR(1),
    WEBSERVICE_ERROR(2),
    NETWORK_NOT_AVAILABLE(3),
    SERVER_OVERLOAD(4),
    READ_ONLY_SERVER(5),
    EXPIRED_TEST_LIBRARY(6),
    PASSWORD_EXPIRED(7),
    PASSWORD_EXPIRED_FAILED(8),
    MUST_USE_PASSWORD(9),
    USER_CANCELED(10),
    TWO_FACTOR_FAILED(11),
    SECONDARY_LOGIN_INVALID_AUTH_TOKEN(12),
    SECONDARY_LOGIN_PASSWORD_CHANGED(13),
    MAX_PASSWORD_EXCEEDED_CAN_RESET(14),
    MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET(15),
    MAX_PASSWORD_RESET_TRIES_REACHED(16),
    LOGIN_FAILED(17),
    SECONDARY_LOGIN_DEVICE_INACTIVE(18),
    SECONDARY_LOGIN_UNKNOWN_ERROR(19),
    SECONDARY_LOGIN_DEVICE_NOT_FOUND(20);

    private final int _value;

    LoginResultCode(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Reverses getValue; unlisted values map to UNKNOWN.
     */
    public static LoginResultCode fromInt(int value) {
        // Linear scan over all 22 constants. For example, 14 returns
        // MAX_PASSWORD_EXCEEDED_CAN_RESET, 42 matches nothing and falls through to UNKNOWN, and -1
        // reaches UNKNOWN through its own match.
        for (LoginResultCode code : values()) {
            if (code._value == value) {
                return code;
            }
        }
        return UNKNOWN;
    }

    public static LoginResultCode getCodeForStatus(AuthenticateResponse.LoginStatus status) {
        // A switch on an enum throws NullPointerException when status is null, so status must be
        // non-null. Any LoginStatus constant without a case below falls to GENERIC_ERROR.
        switch (status) {
            case Success:
                return SUCCESS;
            case Failed:
                return LOGIN_FAILED;
            case PasswordExpired:
                return PASSWORD_EXPIRED;
            case SecondaryLoginPasswordChanged:
                return SECONDARY_LOGIN_PASSWORD_CHANGED;
            case SecondaryLoginInvalidAuthToken:
                return SECONDARY_LOGIN_INVALID_AUTH_TOKEN;
            case SecondaryLoginDeviceInActive:
                return SECONDARY_LOGIN_DEVICE_INACTIVE;
            case SecondaryLoginUnknownError:
                return SECONDARY_LOGIN_UNKNOWN_ERROR;
            case SecondaryLoginDeviceNotFound:
                return SECONDARY_LOGIN_DEVICE_NOT_FOUND;
            default:
                return GENERIC_ERROR;
        }
    }
}
