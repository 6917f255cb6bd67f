package epic.mychart.android.library.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server and the configuration write them.
 */
public class DateUtil {

    public enum DateFormatType {
        /** e.g. 2030-01-31 */
        SERVER_DATE("yyyy-MM-dd");

        private final String pattern;

        DateFormatType(String pattern) {
            this.pattern = pattern;
        }
    }

    /**
     * Null when the text is not in the format.
     */
    public static Date parseDate(String dateString, DateFormatType formatType) {
        try {
            return new SimpleDateFormat(formatType.pattern, Locale.US).parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date parseDateString(String dateString) {
        return parseDate(dateString, DateFormatType.SERVER_DATE);
    }
}
