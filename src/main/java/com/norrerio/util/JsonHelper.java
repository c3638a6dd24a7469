/*
 * Turns IM SDK messages into JSON strings for Unity, and a JSON object into plain Java maps and
 * lists. jsonToMap and the private fromJson call each other to unwrap objects and arrays at any
 * depth. MessageToJSON and MessagesToJSON both build each message's fields through the private
 * toMap, then wrap the result in a JSONObject or a JSONArray.
 */
package com.norrerio.util;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON conversions between Unity's strings and the IM SDK's messages and attribute maps.
 */
public class JsonHelper {

    /**
     * Nested objects become maps and arrays become lists; JSON null becomes null.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each value goes through fromJson, so a nested value such as {"o":{"k":"v"}} becomes
            // a map inside the map rather than staying a JSONObject.
            map.put(key, fromJson(json.get(key)));
        }
        return map;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        // Strings, numbers and booleans pass through as org.json returned them; only the
        // JSONObject.NULL marker is turned into Java null.
        return value == JSONObject.NULL ? null : value;
    }

    public static String MessageToJSON(AVIMMessage message) {
        return new JSONObject(toMap(message)).toString();
    }

    public static String MessagesToJSON(List<AVIMMessage> messages) {
        List<Object> list = new ArrayList<>();
        for (AVIMMessage message : messages) {
            list.add(toMap(message));
        }
        // Each message map becomes one object in the array, in the order of the given list; an
        // empty list gives "[]".
        return new JSONArray(list).toString();
    }

    /**
     * id, conversationId, from and timestamp of any message; text and attributes of a text
     * message.
     */
    private static Map<String, Object> toMap(AVIMMessage message) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", message.getMessageId());
        map.put("conversationId", message.getConversationId());
        map.put("from", message.getFrom());
        map.put("timestamp", message.getTimestamp());
        if (message instanceof AVIMTextMessage) {
            map.put("text", ((AVIMTextMessage) message).getText());
            // The attribute map goes in as it is; a text message without attributes gets a null
            // entry here, which readers of the JSON see through isNull.
            map.put("attributes", ((AVIMTextMessage) message).getAttrs());
        }
        return map;
    }
}
