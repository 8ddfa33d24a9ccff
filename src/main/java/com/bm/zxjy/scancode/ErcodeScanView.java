package com.bm.zxjy.scancode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.bm.zxjy.R;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描框: laid over the camera preview; dims everything outside a centred square frame, draws the
 * frame, and shows the possible result points the decoder reports (through
 * ViewfinderResultPointCallback, from the decoding thread).
 */
public final class ErcodeScanView extends View {

	private static final long ANIMATION_DELAY = 80L;
	private static final int CURRENT_POINT_OPACITY = 0xA0;
	private static final int MAX_RESULT_POINTS = 20;
	private static final int POINT_SIZE = 6;

	private final Paint paint;
	private final int maskColor;
	private final int frameColor;
	private final int resultPointColor;
	private final Rect frame = new Rect();

	private List<ResultPoint> possibleResultPoints;
	private List<ResultPoint> lastPossibleResultPoints;

	/** Side of the decoded square (camera pixels) and its clockwise rotation to the screen. */
	private int sourceSize;
	private int sourceRotation;

	public ErcodeScanView(Context context) {
		this(context, null);
	}

	public ErcodeScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		frameColor = getResources().getColor(R.color.viewfinder_frame);
		resultPointColor = getResources().getColor(R.color.possible_result_points);
		possibleResultPoints = new ArrayList<ResultPoint>(5);
		lastPossibleResultPoints = null;
	}

	/**
	 * Tells the view how the decoder's coordinates map to the screen: the decoded area is a centred
	 * square of size pixels, turned clockwise by rotation degrees for display.
	 */
	void setSource(int size, int rotation) {
		synchronized (this) {
			sourceSize = size;
			sourceRotation = rotation;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int side = Math.min(width, height) * 5 / 8;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		frame.set(left, top, left + side, top + side);

		// 框外半透明遮罩
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(maskColor);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		// 扫描框
		paint.setColor(frameColor);
		canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
		canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
		canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
		canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);

		// 可能的结果点: the decoded square spans the short side of the view
		List<ResultPoint> currentPossible;
		List<ResultPoint> currentLast;
		int size;
		int rotation;
		synchronized (this) {
			currentPossible = possibleResultPoints;
			currentLast = lastPossibleResultPoints;
			size = sourceSize;
			rotation = sourceRotation;
			lastPossibleResultPoints = currentPossible.isEmpty() ? null : currentPossible;
			possibleResultPoints = new ArrayList<ResultPoint>(5);
		}
		if (size > 0) {
			int shortSide = Math.min(width, height);
			float scale = shortSide / (float) size;
			int offsetX = (width - shortSide) / 2;
			int offsetY = (height - shortSide) / 2;
			paint.setColor(resultPointColor);
			paint.setAlpha(CURRENT_POINT_OPACITY);
			for (ResultPoint point : currentPossible) {
				drawPoint(canvas, point, size, rotation, scale, offsetX, offsetY, POINT_SIZE);
			}
			if (currentLast != null) {
				paint.setAlpha(CURRENT_POINT_OPACITY / 2);
				for (ResultPoint point : currentLast) {
					drawPoint(canvas, point, size, rotation, scale, offsetX, offsetY, POINT_SIZE / 2);
				}
			}
		}

		// Redraw a little later while points are shown, so they fade out; stop once none remain.
		if (!currentPossible.isEmpty() || currentLast != null) {
			postInvalidateDelayed(ANIMATION_DELAY);
		}
	}

	private void drawPoint(Canvas canvas, ResultPoint point, int size, int rotation, float scale,
			int offsetX, int offsetY, float radius) {
		float x = point.getX();
		float y = point.getY();
		float rx;
		float ry;
		switch (rotation) {
		case 90:
			rx = size - 1 - y;
			ry = x;
			break;
		case 180:
			rx = size - 1 - x;
			ry = size - 1 - y;
			break;
		case 270:
			rx = y;
			ry = size - 1 - x;
			break;
		default:
			rx = x;
			ry = y;
			break;
		}
		canvas.drawCircle(offsetX + rx * scale, offsetY + ry * scale, radius, paint);
	}

	/**
	 * Called from the decoding thread for each point the decoder finds on its way to a result.
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (this) {
			List<ResultPoint> points = possibleResultPoints;
			points.add(point);
			int size = points.size();
			if (size > MAX_RESULT_POINTS) {
				// trim it
				points.subList(0, size - MAX_RESULT_POINTS / 2).clear();
			}
		}
		postInvalidate();
	}
}
