// Stand-in for Umeng social's SocializeException: the error type of UMAuthListener.onError (never raised by this stand-in).
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

    public SocializeException(String message) {
        super(message);
    }
}
