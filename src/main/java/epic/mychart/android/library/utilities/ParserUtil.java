package epic.mychart.android.library.utilities;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads a server answer: the JSON under the root name (or the whole answer when it has none) as
 * the given class.
 */
public class ParserUtil {

    public static <T> T parse(String payload, String rootName, Class<T> resultClass) {
        JsonObject answer = JsonParser.parseString(payload).getAsJsonObject();
        JsonElement body = answer.has(rootName) ? answer.get(rootName) : answer;
        return new Gson().fromJson(body, resultClass);
    }
}
