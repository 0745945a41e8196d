/*
 * Floating action button that implements the sheet library's AnimatedFab, so a sheet can animate
 * it to a given translation and then show it.
 */
package nz.co.zenteto.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gordonwong.materialsheetfab.AnimatedFab;

import nz.co.zenteto.InterpolatorRes;

public class AnimatedFloatingActionButton extends FloatingActionButton implements AnimatedFab {
  public AnimatedFloatingActionButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Moves the button to where the sheet hands it back, then shows it. */
  @Override
  public void show(float translationX, float translationY) {
    animate().translationX(translationX).translationY(translationY).setInterpolator(getInterpolator()).start();
    show();
  }

  /**
   * Loads the interpolator from resources on every call, so each show animation gets its own
   * instance.
   */
  private Interpolator getInterpolator() {
    return AnimationUtils.loadInterpolator(getContext(), InterpolatorRes.msf_interpolator);
  }
}
