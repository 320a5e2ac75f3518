/*
 * Marker message with no fields; subscribers can act only on its type.
 */
package com.hf.csyxzs.event;

public class RegisterAccountEvent {

    public RegisterAccountEvent(){}
}
