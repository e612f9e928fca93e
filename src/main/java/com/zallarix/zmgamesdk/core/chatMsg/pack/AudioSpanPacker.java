/*
 * Packs an audio span into the wire form [5, {file, hash, time}], taking the encrypted file name,
 * hash and duration from data, and appends it to jsonArray. ChatDataParser reads code 5 back as an
 * audio segment.
 */
package com.zallarix.zmgamesdk.core.chatMsg.pack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioSpanPacker extends SpanPackerBase {

    public static void packAudio(JSONObject data, JSONArray jsonArray) {

        JSONArray audioJsonArray = new JSONArray();
        // append span type
        audioJsonArray.put(5);

        // append json data
        try {
            JSONObject dataJson = new JSONObject();
            // get throws on a missing key, so jsonArray gets the inner array only when all three
            // fields are present; otherwise nothing is appended and the trace is printed.
            dataJson.put("file", data.get("encrypt_file_name"));
            dataJson.put("hash", data.get("audio_hash"));
            dataJson.put("time", data.get("duration"));
            audioJsonArray.put(dataJson);
            jsonArray.put(audioJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
