/*
 * Social login fields are set directly; client defaults to 1.
 */
package com.hf.csyxzs.api.params;

public class SocialLoginParam {

    public int client = 1;

    public String open_id;

    public int open_type;

    public String nick;

    public String avatar;
}
