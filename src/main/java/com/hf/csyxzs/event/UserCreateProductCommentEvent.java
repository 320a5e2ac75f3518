/*
 * Message that carries one Comment in a final field to its subscribers.
 */
package com.hf.csyxzs.event;

import com.hf.csyxzs.bean.Comment;

public class UserCreateProductCommentEvent {
    public final Comment comment;

    public UserCreateProductCommentEvent(Comment comment) {
        this.comment = comment;
    }
}
