// Stand-in for Umeng social's SocializeEntity: the shared entity handed to SnsPostListener.onComplete, named by its descriptor.
package com.umeng.socialize.bean;

public class SocializeEntity {

    public final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}
