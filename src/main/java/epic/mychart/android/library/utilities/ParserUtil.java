package epic.mychart.android.library.utilities;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

/**
 * Reads a server answer: the JSON under the root name as the given class.
 */
public class ParserUtil {

    public static <T> T parse(String payload, String rootName, Class<T> resultClass) {
        return new Gson().fromJson(JsonParser.parseString(payload).getAsJsonObject().get(rootName), resultClass);
    }
}
