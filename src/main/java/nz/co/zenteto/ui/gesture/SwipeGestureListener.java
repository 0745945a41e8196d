/*
 * Classifies a fling by its distance and speed; it returns true only for a right-to-left fling.
 */
package nz.co.zenteto.ui.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    super.onFling(e1, e2, velocityX, velocityY);

    // A fling needs more than 120 px of travel and more than 200 px/s along the same axis to
    // count.
    float minLength = 120;
    float minVelocity = 200;

    if (e1.getX() - e2.getX() > minLength && Math.abs(velocityX) > minVelocity) {
      // Right to left swipe
      return true;
    } else if (e2.getX() - e1.getX() > minLength && Math.abs(velocityX) > minVelocity) {
      // Left to right swipe

      return false;
    } else if (e1.getY() - e2.getY() > minLength && Math.abs(velocityY) > minVelocity) {
      // Up swipe

      return false;

    } else if (e2.getY() - e1.getY() > minLength && Math.abs(velocityY) > minVelocity) {
      // Down swipe


    }
    // Reached for a down swipe and for any fling below the thresholds.
    return false;
  }

}
