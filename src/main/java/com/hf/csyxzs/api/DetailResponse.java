/*
 * Wraps one result object in data; relogin reads a User from it.
 */
package com.hf.csyxzs.api;

public class DetailResponse<T> {

    public T data;
}
