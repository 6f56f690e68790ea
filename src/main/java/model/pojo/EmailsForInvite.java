/*
 * Builds a JSON object whose single key "user_email" maps to a JSON array of the given strings,
 * and logs the result at debug level.
 */
package model.pojo;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmailsForInvite extends JSONObject {

    public EmailsForInvite(ArrayList<String> emails) {
        // The map is built by a static helper because no instance method can run before super()
        // completes.
        super(map(emails));
        Log.d("EmailsForInvite", "Body = " + toString());
    }

    /**
     * For ["a","b"] this yields {"user_email":["a","b"]}.
     */
    private static Map<String, Object> map( ArrayList<String> emails){
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("user_email", new JSONArray(emails));
        return bodyMap;
    }
}
