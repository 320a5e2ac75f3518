/*
 * Push message payload that adds a numeric id to JPushBaseData and is marked for Parceler
 * wrapping.
 */
package com.hf.csyxzs.bean;

import org.parceler.Parcel;

@Parcel
public class JPushAppData extends JPushBaseData {

    int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
