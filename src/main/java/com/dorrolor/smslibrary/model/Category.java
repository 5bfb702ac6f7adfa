/*
 * Category record mapped to and from the Firebase Realtime Database; keys in stored data with no
 * matching field are ignored on read.
 */
package com.dorrolor.smslibrary.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Category {

    public Category() {

    }

    public String cid;

    public String pid;

    public String pname;

    public String cname;

    public int count;

    public String icon;

    public Map<String, Boolean> language;

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("cid", cid);
        result.put("pid", pid);
        result.put("pname", pname);
        result.put("cname", cname);
        result.put("count", count);
        result.put("icon", icon);
        result.put("language", language);

        return result;
    }
}
