/*
 * Request body for login by phone and password, with client set to 1 by default on every instance.
 */
package com.hf.csyxzs.api.params;

import java.io.Serializable;

public class LoginParam implements Serializable {

    public int client = 1;

    public String phone;
    public String password;

    public LoginParam() {
    }

    public LoginParam(String phone, String password) {

        this.phone = phone;
        this.password = password;
    }
}
