package com.hf.csyxzs.event;

/**
 * Posted when a user signs in or out.
 */
public class LoginEvent {
}
