/*
 * Message that carries one CommentReply in a final field to its subscribers.
 */
package com.hf.csyxzs.event;

import com.hf.csyxzs.bean.CommentReply;

public class CreateCommentReplyEvent {
    public final CommentReply reply;

    public CreateCommentReplyEvent(CommentReply reply) {
        this.reply = reply;
    }
}
