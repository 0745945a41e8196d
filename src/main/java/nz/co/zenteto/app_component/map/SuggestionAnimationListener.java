/*
 * Finishes a banner swipe: when the slide-out animation ends, it removes the banner through the
 * fragment, marks the suggestion as shown and saves that state, the same steps a banner tap
 * performs.
 */
package nz.co.zenteto.app_component.map;

import android.view.animation.Animation;

class SuggestionAnimationListener implements Animation.AnimationListener {

    private final SuggestionTouchListener listener;

    SuggestionAnimationListener(SuggestionTouchListener l) {
        listener = l;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        listener.fragment.removeSuggestion(listener.view, listener.suggestion);
        listener.shownSuggestion.setShown(true);
        listener.stateDao.saveState(listener.shownSuggestion);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
  }
