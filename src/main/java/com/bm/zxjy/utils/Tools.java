package com.bm.zxjy.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * Small helpers for starting screens and checking the network.
 */
public class Tools {

	public static class T_Intent {

		/**
		 * Null extras add nothing, while an empty Bundle is still attached, so the target can tell the
		 * two apart with getExtras() == null.
		 */
		public static void startActivity(Context context, Class<?> cls, Bundle extras) {
			Intent intent = new Intent(context, cls);
			if (extras != null) {
				intent.putExtras(extras);
			}
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}

		public static void startActivityForResult(Activity activity, Class<?> cls, Bundle extras,
				int requestCode) {
			Intent intent = new Intent(activity, cls);
			if (extras != null) {
				intent.putExtras(extras);
			}
			activity.startActivityForResult(intent, requestCode);
		}
	}

	public static class T_Network {

		/**
		 * True when an active network is connected.
		 */
		@SuppressWarnings("deprecation")
		public static boolean isNetworkAvailable(Context context) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager == null) {
				return false;
			}
			NetworkInfo info = manager.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}
	}
}
