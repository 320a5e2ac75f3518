package com.hf.csyxzs.download;

/**
 * 网络不可用异常，没有可用网络时由HttpConnection.connect()抛出
 * 
 */
public class NetWorkInvalidException extends Exception {
}
