/*
 * Three callbacks for a file download's start, failure and success.
 */
package com.brivitra.patientengagement.core.utilities.file;

public interface IOnDownloadFileListener {
    void onDownloadStarted();

    void onFailure();

    void onSuccess();
}
