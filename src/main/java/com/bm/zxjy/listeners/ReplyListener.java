package com.bm.zxjy.listeners;

/**
 * 快速回复
 *
 */

public interface ReplyListener {

    /**
     * Receives the id of the message whose reply button was tapped.
     */
    void setReply(String replyId);

}
