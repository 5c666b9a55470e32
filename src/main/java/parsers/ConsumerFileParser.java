/*
 * Turns a consumer file response into ConsumerFile objects, one for each object in the "files"
 * array, kept in array order.
 */
package parsers;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import results.ConsumerFile;

/**
 * Reads the files of a consumer file response: {"files": [{"type", "mime_type", "content"
 * (Base64), "timestamp"}]}.
 */
public class ConsumerFileParser {
    /**
     * Only this string form can throw, when the text is not a JSON object.
     */
    public ArrayList<ConsumerFile> parse(String json) throws JSONException {
        return parse(new JSONObject(json));
    }

    public ArrayList<ConsumerFile> parse(JSONObject json) {
        ArrayList<ConsumerFile> files = new ArrayList<>();
        JSONArray list = json.optJSONArray("files");
        // A missing "files" array or entries that are not objects give fewer files or an empty
        // list, not an error.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject file = list.optJSONObject(i);
            if (file != null) {
                // Empty or missing content becomes null bytes rather than an empty array. Any
                // other content is Base64-decoded with the default flags.
                String content = file.optString("content", "");
                files.add(new ConsumerFile(file.optString("type", ""), file.optString("mime_type", ""),
                        content.isEmpty() ? null : Base64.decode(content, Base64.DEFAULT), file.optString("timestamp", "")));
            }
        }
        return files;
    }
}
