// Stand-in for Umeng social's RequestType: the kind of controller UMServiceFactory hands out.
package com.umeng.socialize.bean;

public enum RequestType {
    SOCIAL
}
