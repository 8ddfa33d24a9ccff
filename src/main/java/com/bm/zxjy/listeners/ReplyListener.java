package com.bm.zxjy.listeners;

/**
 * 快速回复
 *
 */

public interface ReplyListener {

    /**
     * Receives the chosen quick-reply text as a plain string.
     */
    void setReply(String text);

}
