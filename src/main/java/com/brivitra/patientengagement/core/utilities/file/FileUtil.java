package com.brivitra.patientengagement.core.utilities.file;

import android.content.Context;

import java.io.File;

public class FileUtil {
    public enum FileType {
        /** The app's own files on external storage; kept until the app is removed. */
        MYCHART_EXTERNAL_PERMANENT;

        /**
         * The folder for this type (it may not exist yet); internal files when no external
         * storage is mounted.
         */
        public File getPath(Context context) {
            File dir = context.getExternalFilesDir(null);
            return dir != null ? dir : context.getFilesDir();
        }
    }
}
