package epic.mychart.android.library.healthlinks;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.WebServiceTask;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.SessionUtils;

/**
 * Linked-device calls to the current org server.
 */
public final class LinkedDeviceApi {

    private LinkedDeviceApi() {
    }

    /** Body of the UnlinkDevice call. */
    static final class UnlinkDeviceRequest {
        final String wprId;
        final String linkedId;
        final int externalSource;

        UnlinkDeviceRequest(String wprId, String linkedId, int externalSource) {
            this.wprId = wprId;
            this.linkedId = linkedId;
            this.externalSource = externalSource;
        }
    }

    /**
     * Unlinks the device with linkedId from the current user's health-data link to source.
     * listener (may be null) is called once the server has done so.
     */
    public static void unlinkDevice(String linkedId, FlowsheetReadingExternalSource source, @Nullable OnWebServiceCompleteListener<Void> listener) {
        UnlinkDeviceRequest request = new UnlinkDeviceRequest(SessionUtils.getWprId(), linkedId, source.getValue());
        new WebServiceTask<Void>(MyChartManager.applicationContext, SessionUtil.getWebServer().getApiUrl("UnlinkDevice"), request, null)
                .setCompleteListener(listener)
                .run();
    }
}
