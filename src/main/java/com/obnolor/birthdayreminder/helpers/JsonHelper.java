/*
 * Serializes Birthday lists to JSON and back with Gson, creating a new Gson instance on each call.
 */
package com.obnolor.birthdayreminder.helpers;

import com.obnolor.birthdayreminder.beans.Birthday;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class JsonHelper {
    public static final String TAG = "JsonHelper";

    public String convertListToJson(List<Birthday> birthdayList) {
        Gson gson = new Gson();
        return gson.toJson(birthdayList);
    }

    public List<Birthday> convertJsonToList(String listJson) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic List<Birthday> type, so Gson builds
        // Birthday elements rather than generic maps.
        Type type = new TypeToken<List<Birthday>>(){}.getType();
        return gson.fromJson(listJson, type);
    }

}
