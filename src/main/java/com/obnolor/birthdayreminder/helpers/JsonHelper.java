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
        String birthayListJson = gson.toJson(birthdayList);
        return birthayListJson;
    }

    /**
     * The TypeToken keeps the Birthday element type; a plain List.class would give untyped maps. A
     * null or empty string returns null.
     */
    public List<Birthday> convertJsonToList(String listJson) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<Birthday>>(){}.getType();
        List<Birthday> bList = gson.fromJson(listJson, type);
        return bList;
    }

}
