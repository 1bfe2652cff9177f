package com.lorrilor.datastruct;

/**
 * The Google userinfo reply, filled by Gson.
 */
public class GoogleProfile {
    private String id;
    private String name;
    private String picture;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * There are only getters, because Gson writes the fields directly.
     */
    public String getPicture() {
        return picture;
    }
}
