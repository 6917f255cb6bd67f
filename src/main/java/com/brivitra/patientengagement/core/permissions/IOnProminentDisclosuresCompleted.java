/*
 * Callback reporting whether the user accepted or declined prominent disclosures.
 */
package com.brivitra.patientengagement.core.permissions;

public interface IOnProminentDisclosuresCompleted {
    void onDisclosuresAccepted();

    void onDisclosuresDeclined();
}
