/*
 * Message that carries one Comment in a final field to its subscribers.
 */
package com.hf.csyxzs.event;

import com.hf.csyxzs.bean.Comment;

public class DigCommentEvent {
    public final Comment comment;

    public DigCommentEvent(Comment comment) {
        this.comment = comment;
    }

}
