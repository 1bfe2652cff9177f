/*
 * Request body that can only be written: it has setters and no getters. Its values leave only when
 * Gson serialises the private fields, so renaming a field changes the JSON key it is sent under.
 */
package com.lorrilor.datastruct.backup;

/**
 * Login registration request; Gson turns the field names into the JSON keys.
 */
public class RegistGfiServer {
    private String id;
    private String model;
    private String name;
    private String osType;
    private String token;
    private String type;
    /**
     * Set only through setTokenSecret; if it is never set, it stays null.
     */
    private String tokenSecret;

    public void setId(String id) {
        this.id = id;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }
}
