/*
 * Handler that holds its target only through a SoftReference, so queued messages don't keep the
 * target strongly reachable. A message that arrives after the target is collected is dropped;
 * otherwise it goes to the two-argument handleMessage, which subclasses override.
 */
package com.bm.zxjy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.SoftReference;

public class BaseHandler<T> extends Handler {
	
	private final SoftReference<T> reference;

	public BaseHandler(T reference) {
		this.reference = new SoftReference<T>(reference);
		
	}

	public BaseHandler(T reference, Callback callback) {
		super(callback);
		this.reference = new SoftReference<T>(reference);
	}

	public BaseHandler(T reference, Looper looper) {
		super(looper);
		this.reference = new SoftReference<T>(reference);
	}

	public BaseHandler(T reference, Looper looper, Callback callback) {
		super(looper, callback);
		this.reference = new SoftReference<T>(reference);
	}

	/**
	 * Final, so subclasses can't bypass the null check on the collected target.
	 */
	@Override
	public final void handleMessage(Message msg) {

		final T reference = this.reference.get();
		
		if (reference != null)
			this.handleMessage(reference, msg);
		
	}

	/**
	 * Empty by default, so messages are ignored unless a subclass overrides this.
	 */
	public void handleMessage(T t, Message msg) {

	}

}
