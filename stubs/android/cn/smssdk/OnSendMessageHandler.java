// Stand-in for SMSSDK's OnSendMessageHandler: asked before a code is sent; returning true cancels the send.
package cn.smssdk;

public interface OnSendMessageHandler {

    boolean onSendMessage(String country, String phone);
}
