/*
 * Oscilloscope-style view: updateVisualizer stores the latest waveform and asks for a redraw, and
 * onDraw turns each pair of neighbouring samples into one line segment across the full width. The
 * point buffer is reused between frames and only ever grows.
 */
package es.welbeza.ghosthunter.utiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import es.welbeza.ghosthunter.R;

/**
 * Dibuja como una línea la última forma de onda que le da el Visualizer.
 */
public class VisualizerView extends View {
	private byte[]	mBytes;
	private float[]	mPoints;
	private Paint	mPaint	= new Paint();

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeWidth(2f);
		mPaint.setAntiAlias(true);
		mPaint.setColor(getResources().getColor(R.color.entorno3));
	}

	public void updateVisualizer(byte[] bytes) {
		// The array is kept by reference, so it is read again on every redraw.
		mBytes = bytes;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBytes == null || mBytes.length < 2) {
			return;
		}
		if (mPoints == null || mPoints.length < mBytes.length * 4) {
			// Each segment needs four floats: start x and y, then end x and y. n samples need only
			// n-1 segments, so one slot is spare.
			mPoints = new float[mBytes.length * 4];
		}
		// Each sample is an unsigned 8-bit value; 128 is the centre line of the view.
		for (int i = 0; i < mBytes.length - 1; i++) {
			// With a width of 100 and 5 samples, the segments start at x 0, 25, 50 and 75.
			mPoints[i * 4] = getWidth() * i / (float) (mBytes.length - 1);
			// A sample of 255 is stored as -1 and becomes 127, which lands at 100 + 127 × 100 /
			// 128 ≈ 199.2 on a view 200 pixels high.
			mPoints[i * 4 + 1] = getHeight() / 2f + ((byte) (mBytes[i] + 128)) * (getHeight() / 2f) / 128;
			mPoints[i * 4 + 2] = getWidth() * (i + 1) / (float) (mBytes.length - 1);
			mPoints[i * 4 + 3] = getHeight() / 2f + ((byte) (mBytes[i + 1] + 128)) * (getHeight() / 2f) / 128;
		}
		canvas.drawLines(mPoints, 0, (mBytes.length - 1) * 4, mPaint);
	}
}
