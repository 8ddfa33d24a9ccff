package com.bm.zxjy.utils.image;

import android.graphics.Bitmap;

import com.bm.zxjy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Universal Image Loader display options: pictures with the load_pic placeholder, avatars drawn
 * round with the head_default placeholder.
 */
public class ImageUtil {

	/**
	 * The argument is not used; every caller passes 0.
	 */
	public static DisplayImageOptions getImageOptions(int type) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.load_pic)
				.showImageForEmptyUri(R.drawable.load_pic)
				.showImageOnFail(R.drawable.load_pic)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public static DisplayImageOptions getCircleImageOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_default)
				.showImageForEmptyUri(R.drawable.head_default)
				.showImageOnFail(R.drawable.head_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer())
				.build();
	}
}
