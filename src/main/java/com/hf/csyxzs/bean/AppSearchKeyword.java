/*
 * Holds a hot keyword with its id; only the keyword can be read.
 */
package com.hf.csyxzs.bean;

import java.io.Serializable;

/**
 * A hot search keyword.
 */
public class AppSearchKeyword implements Serializable {

    private int id;
    private String keyword;

    public String getKeyword() {
        return keyword;
    }
}
