package com.hf.csyxzs.bean;

/**
 * What every push carries: its id and its type, which says what the push opens.
 */
public class JPushBaseData {

    /**
     * Package-private with no getter; code in this package reads it directly.
     */
    String pushId;
    int type;

    public int getType() {
        return type;
    }
}
