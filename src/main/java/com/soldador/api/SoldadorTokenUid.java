/*
 * Plain holder of the stored login pair, the token and the user id, both kept as strings and set
 * and read through bean accessors.
 */
package com.soldador.api;

/**
 * The stored login: the token and the user id (numeric, kept as text).
 */
public class SoldadorTokenUid {

    private String token;
    private String uid;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
