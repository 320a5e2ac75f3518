/*
 * Empty marker message; subscribers react to its type alone, since it holds no data.
 */
package com.hf.csyxzs.event;

public class UserInfoChangeEvent {
}
