// Stand-in for json-parse's JsonCompose: compose(Map) turns a map (nested maps, lists, arrays,
// strings, numbers, booleans, null, as JsonParse gives them) into JSON text through org.json.
package ca.fuzzlesoft;

import org.json.JSONObject;

import java.util.Map;

public class JsonCompose {
    /** Throws IllegalArgumentException when org.json cannot write a value (a NaN or infinite number). */
    public static String compose(Map<String, ?> map) {
        String json = new JSONObject(map).toString();
        if (json == null) {
            throw new IllegalArgumentException("cannot compose " + map);
        }
        return json;
    }
}
