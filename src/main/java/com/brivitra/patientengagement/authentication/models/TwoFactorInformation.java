/*
 * Holds the server's two-factor settings and answers each question by searching the destination
 * array for an exact token. Nothing about opt-in is stored. allowOptIn and allowOptInTOTP are just
 * the negations of isOptedIn and isOptedInTOTP.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;

import java.util.Arrays;

/**
 * Where a two-factor code can be sent. Destinations are lowercase tokens: "email", "sms", "totp"
 * (authenticator app). The user counts as opted in when any destination is set up.
 */
public class TwoFactorInformation implements IAuthenticationComponentAPI.ITwoFactorInformation {
    private String[] destinations;
    private boolean allowRemember;
    private String maskedEmail;
    private String maskedPhone;

    public TwoFactorInformation(String[] destinations, boolean allowRemember, String maskedEmail, String maskedPhone) {
        this.destinations = destinations;
        this.allowRemember = allowRemember;
        this.maskedEmail = maskedEmail;
        this.maskedPhone = maskedPhone;
    }

    public String getMaskedEmail() {
        return maskedEmail;
    }

    public String getMaskedPhone() {
        return maskedPhone;
    }

    private boolean hasDestination(String destination) {
        // A null array gives false for every destination. Matching uses case-sensitive equals, so
        // "SMS" would not count. For example, {"sms"} gives isOptedIn true, allowOptIn false and
        // allowOptInTOTP true.
        return destinations != null && Arrays.asList(destinations).contains(destination);
    }

    @Override
    public boolean isOptedIn() {
        return isEmailDeliveryConfigured() || isSMSDeliveryConfigured() || isOptedInTOTP();
    }

    @Override
    public boolean allowOptIn() {
        return !isOptedIn();
    }

    @Override
    public boolean allowOptInTOTP() {
        return !isOptedInTOTP();
    }

    @Override
    public boolean isEmailDeliveryConfigured() {
        return hasDestination("email");
    }

    @Override
    public boolean isSMSDeliveryConfigured() {
        return hasDestination("sms");
    }

    @Override
    public boolean isOptedInTOTP() {
        return hasDestination("totp");
    }
}
