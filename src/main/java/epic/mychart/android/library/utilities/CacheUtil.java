package epic.mychart.android.library.utilities;

import android.content.Context;

import java.io.File;

/**
 * The app's cache folder.
 */
public class CacheUtil {

    public static void clearCache(Context context) {
        delete(context.getCacheDir());
    }

    private static void delete(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            delete(file);
            file.delete();
        }
    }
}
