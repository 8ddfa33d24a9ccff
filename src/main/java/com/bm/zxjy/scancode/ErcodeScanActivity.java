package com.bm.zxjy.scancode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bm.zxjy.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫一扫: shows the back camera's preview under an ErcodeScanView and decodes the preview frames
 * with ZXing, one frame at a time on a worker thread. The first QR code found is returned as the
 * String extra "result" (RESULT_OK). Without a usable camera the screen just stays open.
 */
public class ErcodeScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView surfaceView;
	private ErcodeScanView viewfinderView;

	private Camera camera;
	private boolean hasSurface;
	private int previewWidth, previewHeight;

	private final MultiFormatReader multiFormatReader = new MultiFormatReader();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ExecutorService decodeExecutor;
	private boolean decoding;
	private boolean finished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code_scan);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		viewfinderView = (ErcodeScanView) findViewById(R.id.viewfinder_view);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(viewfinderView));
		multiFormatReader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		decodeExecutor = Executors.newSingleThreadExecutor();
		SurfaceHolder holder = surfaceView.getHolder();
		if (hasSurface) {
			openCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		if (!hasSurface) {
			surfaceView.getHolder().removeCallback(this);
		}
		decodeExecutor.shutdownNow();
		decoding = false;
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * Opens the first back camera and starts its preview into holder. Any failure (no camera,
	 * camera in use, no permission) closes the camera again and leaves the screen as it is.
	 */
	private void openCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		try {
			int cameraId = -1;
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					cameraId = i;
					break;
				}
			}
			if (cameraId < 0) {
				return;
			}
			camera = Camera.open(cameraId);
			if (camera == null) {
				return;
			}
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;

			// 预览方向跟随屏幕
			int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
			int rotation = (info.orientation - degrees + 360) % 360;
			camera.setDisplayOrientation(rotation);
			viewfinderView.setSource(Math.min(previewWidth, previewHeight), rotation);

			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			try {
				camera.setPreviewCallback(null);
				camera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (decoding || finished || data == null || decodeExecutor.isShutdown()) {
			return;
		}
		decoding = true;
		final int width = previewWidth;
		final int height = previewHeight;
		decodeExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				handler.post(new Runnable() {
					@Override
					public void run() {
						decoding = false;
						if (text != null) {
							handleDecode(text);
						}
					}
				});
			}
		});
	}

	/**
	 * Decodes one preview frame: data holds the luminance (Y) plane first, width x height bytes, as
	 * in the camera's NV21 frames. The centred square of the frame is searched for a QR code.
	 *
	 * @return the decoded text, or null when the frame holds no readable code
	 */
	public String decode(byte[] data, int width, int height) {
		int size = Math.min(width, height);
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, left, top, size, size, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		synchronized (multiFormatReader) {
			try {
				return multiFormatReader.decodeWithState(bitmap).getText();
			} catch (ReaderException e) {
				return null;
			} finally {
				multiFormatReader.reset();
			}
		}
	}

	/**
	 * Returns text to the caller as extra "result" and closes the scanner.
	 */
	public void handleDecode(String text) {
		if (finished) {
			return;
		}
		finished = true;
		closeCamera();
		Intent intent = new Intent();
		intent.putExtra("result", text);
		setResult(RESULT_OK, intent);
		finish();
	}
}
