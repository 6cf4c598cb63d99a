/*
 * Holds one colour as HSV in mHsv plus a separate alpha byte, and draws and edits it by touch. In
 * the left square x maps to saturation and y to brightness. In the right bar y maps to hue, from 0
 * at the top to 360 at the bottom. A gesture edits the region where it went down, redraws the view
 * and reports the new colour. setColor loads a colour without reporting it.
 */
package cnm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a colour by touch: saturation and brightness in the square on the left, hue in the bar on
 * the right.
 */
public class ColorPickerView extends View {
	/**
	 * Hue in degrees, then saturation and value in 0..1. The initial values give white.
	 */
	private final float[] mHsv = { 0f, 0f, 1f };
	/**
	 * HSV has no alpha, so alpha is kept here. setColor takes it from the colour and getColor puts
	 * it back.
	 */
	private int mAlpha = 0xff;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mHueWidth;
	private final int mGap;
	/**
	 * Set on ACTION_DOWN and kept through that gesture's MOVE events, so a drag that leaves the
	 * bar still changes hue.
	 */
	private boolean mTrackingHue;
	private ColorPickerDialog.OnColorChangedListener mListener;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHueWidth = Density.dip2px(context, 30);
		mGap = Density.dip2px(context, 8);
	}

	public void setOnColorChangedListener(ColorPickerDialog.OnColorChangedListener l) {
		mListener = l;
	}

	public void setColor(int color) {
		mAlpha = Color.alpha(color);
		Color.colorToHSV(color, mHsv);
		invalidate();
	}

	public int getColor() {
		return Color.HSVToColor(mAlpha, mHsv);
	}

	private float getSquareWidth() {
		// The square takes what the hue bar and the gap leave. For example, at density 2 a 600px
		// view leaves 600 - 60 - 16 = 524px.
		return getWidth() - mHueWidth - mGap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getSquareWidth();
		float h = getHeight();
		int hue = Color.HSVToColor(new float[] { mHsv[0], 1f, 1f });
		mPaint.setStyle(Paint.Style.FILL);
		// A white-to-hue gradient gives saturation along x. The next pass lays
		// transparent-to-black over it, so brightness falls toward the bottom.
		mPaint.setShader(new LinearGradient(0, 0, w, 0, Color.WHITE, hue, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, w, h, mPaint);
		mPaint.setShader(new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, w, h, mPaint);
		// Seven stops at 0, 60, ..., 360 degrees. The last stop is the same red as the first, so
		// the bar runs red to red.
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++) {
			hues[i] = Color.HSVToColor(new float[] { i * 60f, 1f, 1f });
		}
		mPaint.setShader(new LinearGradient(0, 0, 0, h, hues, null, Shader.TileMode.CLAMP));
		canvas.drawRect(getWidth() - mHueWidth, 0, getWidth(), h, mPaint);

		// Markers at the picked colour
		mPaint.setShader(null);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(mHsv[1] * w, (1 - mHsv[2]) * h, mGap, mPaint);
		// Hue 180 puts the marker halfway down the bar.
		float y = mHsv[0] / 360f * h;
		canvas.drawRect(getWidth() - mHueWidth, y - 2, getWidth(), y + 2, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			mTrackingHue = event.getX() > getSquareWidth();
		} else if (action != MotionEvent.ACTION_MOVE) {
			return true;
		}
		// The value is normalised and clamped, so a touch outside the view pins to the nearest
		// edge.
		float y = clamp(event.getY() / getHeight());
		if (mTrackingHue) {
			mHsv[0] = y * 360f;
		} else {
			mHsv[1] = clamp(event.getX() / getSquareWidth());
			// y = 0 at the top gives full brightness.
			mHsv[2] = 1f - y;
		}
		invalidate();
		if (mListener != null) {
			mListener.onColorChanged(getColor());
		}
		return true;
	}

	private static float clamp(float value) {
		return Math.max(0f, Math.min(1f, value));
	}
}
