package epic.mychart.android.library.utilities;

import android.content.Context;
import android.icu.text.ListFormatter;

import java.util.List;

public final class StringListUtil {

    private StringListUtil() {
    }

    /**
     * Joins the items, in their order, as a list in the context's language ("A, B, and C").
     */
    public static String getStringFromList(Context context, List<String> items) {
        return ListFormatter.getInstance(context.getResources().getConfiguration().getLocales().get(0)).format(items);
    }
}
