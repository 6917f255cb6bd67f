/*
 * Both checks delegate to core StringUtils, so their null handling follows that library, not this
 * class.
 */
package epic.mychart.android.library.utilities;

import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * Null-safe text checks.
 */
public class TextUtil {

    public static boolean isEmpty(String text) {
        return StringUtils.isNullOrEmpty(text);
    }

    public static boolean areEqual(String a, String b) {
        return StringUtils.areEqual(a, b);
    }
}
