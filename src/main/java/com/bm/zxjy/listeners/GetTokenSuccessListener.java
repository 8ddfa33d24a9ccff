/*
 * Declares one callback, tokenSuccess, that receives a token string from its caller.
 */
package com.bm.zxjy.listeners;

public interface GetTokenSuccessListener {
    public void tokenSuccess(String tokenStr);
}
