package epic.mychart.android.library.utilities;

import androidx.activity.result.ActivityResultLauncher;

import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.utilities.file.IOnDownloadFileListener;

import epic.mychart.android.library.accountsettings.AccountSettingsService;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * This device: file downloads and its health-data link id. DeviceUtils is another name for it.
 */
public class DeviceUtil {
    private static final String KEY_DEVICE_LINKED_ID = "Preference_DeviceLinkedId";

    public interface DownloadFileListener extends IOnDownloadFileListener {
    }

    /**
     * Saves the given bytes, or else downloads the URL, as the file in the app's own files (no
     * permission needed, so permLauncher is not used).
     */
    public static void downloadFile(MyChartActivity activity, ActivityResultLauncher permLauncher, String url, String fileName, byte[] fileBytes, DownloadFileListener listener) {
        listener.onDownloadStarted();
        if (fileBytes == null) {
            AccountSettingsService.startDownloadTask(url, fileName, file -> {
                if (file != null) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            });
            return;
        }
        try (FileOutputStream out = new FileOutputStream(getDownloadFile(fileName))) {
            out.write(fileBytes);
            listener.onSuccess();
        } catch (IOException e) {
            listener.onFailure();
        }
    }

    /**
     * Where a downloaded file is kept.
     */
    public static File getDownloadFile(String fileName) {
        File folder = FileUtil.FileType.MYCHART_EXTERNAL_PERMANENT.getPath(MyChartManager.applicationContext);
        folder.mkdirs();
        return new File(folder, fileName);
    }

    /**
     * The id this device is linked under for health-data syncing; made once.
     */
    public static String getDeviceLinkedId() {
        String linkedId = PreferencesUtil.getString(KEY_DEVICE_LINKED_ID, null);
        if (linkedId == null) {
            linkedId = UUID.randomUUID().toString();
            PreferencesUtil.putString(KEY_DEVICE_LINKED_ID, linkedId);
        }
        return linkedId;
    }

    /**
     * Forgets the link when it is this device's: the next link gets a new id.
     */
    public static void clearDeviceLink(String linkedId) {
        if (linkedId.equals(PreferencesUtil.getString(KEY_DEVICE_LINKED_ID, null))) {
            PreferencesUtil.remove(KEY_DEVICE_LINKED_ID);
        }
    }
}
