/*
 * Turns a swipe on a suggestion banner into a slide-out. Each touch event goes to the
 * GestureDetector; when it reports a handled gesture, the banner starts the slide_out_left
 * animation, SuggestionAnimationListener removes and saves it when the animation ends, and the
 * event is consumed. Other events return false, so the banner's own click listener still gets
 * taps.
 */
package nz.co.zenteto.app_component.map;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import nz.co.zenteto.AnimRes;
import nz.co.zenteto.dao.SuggestionStateDao;
import nz.co.zenteto.data_and_sync.entity.Suggestion;

class SuggestionTouchListener implements View.OnTouchListener {

    final MapFragment fragment;
    final GestureDetector detector;
    final View view;
    final Suggestion suggestion;
    /**
     * MapFragment passes the same suggestion for this field and for suggestion.
     */
    final Suggestion shownSuggestion;
    final SuggestionStateDao stateDao;

    SuggestionTouchListener(MapFragment fragment, GestureDetector gestureDetector, View banner, Suggestion suggestion, Suggestion shownSuggestion, SuggestionStateDao stateDao) {
        this.fragment = fragment;
        this.detector = gestureDetector;
        this.view = banner;
        this.suggestion = suggestion;
        this.shownSuggestion = shownSuggestion;
        this.stateDao = stateDao;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (detector.onTouchEvent(event)) {
            Animation a = AnimationUtils.loadAnimation(fragment.getActivity(), AnimRes.slide_out_left);
            view.startAnimation(a);
            a.setAnimationListener(new SuggestionAnimationListener(this));
            return true;
        } else {
            return false;
        }
    }
}
