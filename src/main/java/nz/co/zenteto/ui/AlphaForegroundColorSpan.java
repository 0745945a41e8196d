package nz.co.zenteto.ui;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * A foreground colour span whose alpha can be changed after it is created (0 transparent, 1
 * opaque). It starts transparent; the parallax header fades the toolbar title in with it.
 */
public class AlphaForegroundColorSpan extends ForegroundColorSpan {

  private float alpha;

  public AlphaForegroundColorSpan(int color) {
    super(color);
  }

  public void setAlpha(float alpha) {
    this.alpha = alpha;
  }

  public float getAlpha() {
    return alpha;
  }

  @Override
  public void updateDrawState(TextPaint textPaint) {
    int color = getForegroundColor();
    textPaint.setColor(Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color)));
  }
}
