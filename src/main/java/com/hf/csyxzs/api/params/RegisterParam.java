/*
 * Register request body with the same shape as LoginParam; client defaults to 1, and the
 * no-argument constructor leaves phone and password null.
 */
package com.hf.csyxzs.api.params;

import java.io.Serializable;

public class RegisterParam implements Serializable {

    public int client = 1;

    public String phone;

    public String password;

    public RegisterParam() {

    }

    public RegisterParam(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }
}
