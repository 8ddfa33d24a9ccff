package com.bm.zxjy.ercode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * 生成二维码: reads an ENCODE intent (action "com.google.zxing.client.android.ENCODE", extras
 * ENCODE_TYPE "TEXT_TYPE" and ENCODE_DATA) and draws its text as a black and white QR code of
 * dimension x dimension pixels.
 */
public class QRCodeEncoder {

	private static final String ACTION_ENCODE = "com.google.zxing.client.android.ENCODE";
	private static final String ENCODE_TYPE = "ENCODE_TYPE";
	private static final String ENCODE_DATA = "ENCODE_DATA";
	private static final String TYPE_TEXT = "TEXT_TYPE";

	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	private final int dimension;
	private String contents;

	/**
	 * @param useVCard not used: only the text type is encoded
	 */
	public QRCodeEncoder(Context context, Intent intent, int dimension, boolean useVCard) {
		this.dimension = dimension;
		if (intent != null && ACTION_ENCODE.equals(intent.getAction())
				&& TYPE_TEXT.equals(intent.getStringExtra(ENCODE_TYPE))) {
			contents = intent.getStringExtra(ENCODE_DATA);
		}
	}

	/**
	 * @return the QR code bitmap, or null when there is nothing to encode
	 */
	public Bitmap encodeAsBitmap() throws WriterException {
		if (contents == null || contents.length() == 0 || dimension <= 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix result;
		try {
			result = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension, hints);
		} catch (IllegalArgumentException iae) {
			// Unsupported format
			return null;
		}
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
