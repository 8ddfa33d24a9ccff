/*
 * Declares one no-argument callback, delete(), for implementers to run.
 */
package com.bm.zxjy.listeners;

public interface DeleteCaseListener {
    public void delete();
}
