/*
 * Message record mapped to and from the Firebase Realtime Database; keys in stored data with no
 * matching field are ignored on read.
 */
package com.dorrolor.smslibrary.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Message {

    public String cid;

    public String mid;

    public String cname;

    public String message;

    public String language;

    public String title;

    public int stars;

    public Map<String, Boolean> starUsers = new HashMap<>();

    public long createdAt;

    public boolean isBookmarked;

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("cid", cid);
        result.put("mid", mid);
        result.put("cname", cname);
        result.put("message", message);
        result.put("language", language);
        result.put("stars", stars);
        // Stores the negated current time, not the field: millis 1000 gives -1000, so later
        // messages get smaller values and ascending order puts the newest first. title, starUsers
        // and isBookmarked are not in the map.
        result.put("createdAt", (-Calendar.getInstance().getTimeInMillis()));

        return result;
    }


    public Message() {}
}
