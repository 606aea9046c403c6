package com.melrabex.chatroulette.request.chatroom;

/**
 * Posts a comment on a show: the CommentPostRequest that ShowWrap sends under this name.
 */
public class PostCommentRequest extends CommentPostRequest {

    public PostCommentRequest(String comment, String userId, String thumbKey) {
        super(comment, userId, thumbKey);
    }
}
