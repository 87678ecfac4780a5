package ir.cydaro.partakcustomerRahanet.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * The library's arc, which draws the remaining credit as a percentage, with the remaining volume
 * (hajm) and days (rooz) written under the percentage.
 */
public class ArcProgress extends com.github.lzyzsd.circleprogress.ArcProgress {

	private String hajm = "";
	private String rooz = "";

	public ArcProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHajm(String hajm) {
		this.hajm = hajm;
		invalidate();
	}

	public void setRooz(String rooz) {
		this.rooz = rooz;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		textPaint.setTextSize(getBottomTextSize());
		float x = (getWidth() - textPaint.measureText(hajm)) / 2f;
		float y = getHeight() * 0.68f;
		canvas.drawText(hajm, x, y, textPaint);
		x = (getWidth() - textPaint.measureText(rooz)) / 2f;
		canvas.drawText(rooz, x, y + getBottomTextSize() * 1.4f, textPaint);
	}
}
