/*
 * Fetches an image over HTTP and decodes it into a Bitmap, keeping the last decoded bitmap in a
 * field so recy can recycle it. Each call creates its own DefaultHttpClient and shuts its
 * connection manager down afterwards. A non-200 status returns null, and exceptions abort the
 * request and are logged. The stream is wrapped in FlushedInputStream so skips requested during
 * decoding make full progress.
 */
package com.bm.zxjy.utils.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImgHttp {
	private final static String LOG_TAG = "ImageGetFromHttp";
	private Bitmap bitmap = null;

	public Bitmap downloadBitmap(String url) {

		final HttpClient client = new DefaultHttpClient();
		final HttpGet getRequest = new HttpGet(url);
		try {

			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				Log.w(LOG_TAG, "Error " + statusCode
						+ " while retrieving bitmap from " + url);
				return null;
			}
			final HttpEntity entity = response.getEntity();
			long imgSize = entity.getContentLength();
			Log.d("img",url+"===="+imgSize);
			if (entity != null) {
				InputStream inputStream = null;
				FlushedInputStream fitStream = null;
				try {

					inputStream = entity.getContent();
					fitStream = new FlushedInputStream(inputStream);
					// decodeStream yields null if the bytes cannot be decoded as an image.
					bitmap = BitmapFactory.decodeStream(fitStream);
				} finally {
					if (inputStream != null) {

						inputStream.close();
					}
					if(fitStream != null){
						fitStream.close();
					}
					// consumeContent runs after the streams are closed, even when decoding throws,
					// so the entity is released.
					entity.consumeContent();
				}
			}
		} catch (IOException e) {
			getRequest.abort();
			Log.w(LOG_TAG, "I/O error while retrieving bitmap from " + url, e);
		} catch (IllegalStateException e) {
			getRequest.abort();
			Log.w(LOG_TAG, "Incorrect URL: " + url);
		} catch (Exception e) {
			getRequest.abort();
			Log.w(LOG_TAG, "Error while retrieving bitmap from " + url, e);
		} finally {
			// Shutting down the manager closes this call's connections; the client is not reused.
			client.getConnectionManager().shutdown();
		}
		return bitmap;
	}

	/**
	 * After recy, a Bitmap returned earlier must not be drawn, since recycle frees its pixel
	 * memory.
	 */
	public void recy() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0) { // we reached EOF
						break;
					} else {
						bytesSkipped = 1; // we read one byte

					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

}
