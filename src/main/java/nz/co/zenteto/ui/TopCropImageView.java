/*
 * Scales the drawable to cover the padded view area while keeping its top-left corner fixed, so
 * any excess is cropped from the right or bottom. The matrix is recomputed before every frame
 * change and after each layout.
 */
package nz.co.zenteto.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCropImageView extends ImageView {

  public TopCropImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupScaleType();
  }

  private void setupScaleType() {
    setScaleType(ScaleType.MATRIX);
  }

  private void fitTopCrop() {
    final Drawable drawable = getDrawable();
    if (drawable == null) {
      return;
    }

    final Matrix m = getImageMatrix();
    final int viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    final int viewHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    final int drawableIntrinsicWidth = drawable.getIntrinsicWidth();
    final int drawableIntrinsicHeight = drawable.getIntrinsicHeight();
    float scale;

    // Compares aspect ratios without division: wider drawables scale by height, others by width.
    // Example: a 200x100 drawable in a 100x100 view gives 20000 > 10000 and a scale of 1, so 100
    // pixels are cropped on the right.
    if (drawableIntrinsicWidth * viewHeight > drawableIntrinsicHeight * viewWidth) {
      scale = (float) viewHeight / (float) drawableIntrinsicHeight;
    } else {
      scale = (float) viewWidth / (float) drawableIntrinsicWidth;
    }
    m.setScale(scale, scale);
    // No translation, so the image stays anchored at the top left.
    m.postTranslate(0, 0);
    setImageMatrix(m);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    fitTopCrop();
  }

  @Override
  protected boolean setFrame(int l, int t, int r, int b) {
    // Runs before the new frame is applied, so it uses the current measured size; onLayout repeats
    // it afterwards.
    fitTopCrop();
    return super.setFrame(l, t, r, b);
  }

}
