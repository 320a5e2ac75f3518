/*
 * Carries an access token, with client defaulting to 1.
 */
package com.hf.csyxzs.api.params;

public class ReLoginParam {

    public int client = 1;

    public String access_token;

    public ReLoginParam(String access_token) {
        this.access_token = access_token;
    }
}
