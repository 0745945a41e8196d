/*
 * Shows a comment-and-rating form for the current user-input item within the add-content flow,
 * unless a comment already exists. onCreateView chooses one of three states from UserCommentDao: a
 * comment stored for this user and item, a comment found by the item id alone, or neither. Only
 * the last state wires up the form. The rating stays in step with the radio group through a
 * rating-to-button-id map and survives recreation via onSaveInstanceState. Submit builds a
 * CommentSync and passes it to savePoiAndAdvance.
 */
package nz.co.zenteto.ui.comment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.profile.comment.UserCommentDao;
import nz.co.zenteto.app_component.userinputs.addcontent.AddContentBaseFragment;
import nz.co.zenteto.data_and_sync.entity.outbox.CommentSync;
import nz.co.zenteto.util.AppSettings;

/**
 * Fragment for allowing a user to comment on, and rate a POI
 */

public class ReviewFragment extends AddContentBaseFragment{

    /**
     * 1, 0 or -1, as keyed in ratingButtonIds; positive by default.
     */
    private int rating = 1;
    private HashMap<Integer, Integer> ratingButtonIds;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved in every state, although only the form state reads it back.
        outState.putInt("rating", rating);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutRes.fragment_add_content_review, container, false);


        UserCommentDao commentDao = new UserCommentDao(getActivity());
        // The AppSettings timestamp is passed as the user key; when a comment matches it and the
        // item, an info message replaces the rating controls and the submit button is hidden.
        if (commentDao.existsForUserAndPoi(AppSettings.getTimestamp(getContext()), getUserInputId())) {
            ((TextView) v.findViewById(ResourceIds.ratingInfo))
                    .setText(getString(StringResources.comment_exists));
            v.findViewById(ResourceIds.wrapperRating).setVisibility(View.GONE);
            v.findViewById(ResourceIds.btSubmit).setVisibility(View.GONE);
        } else {
            // A comment found by the item id alone shows the submission notice instead of the
            // form.
            if (commentDao.getById(getUserInputId()) != null) {
                ((TextView) v.findViewById(ResourceIds.ratingInfo))
                        .setText(getString(StringResources.comment_submission_info));
                v.findViewById(ResourceIds.wrapperRating).setVisibility(View.GONE);
                v.findViewById(ResourceIds.btSubmit).setVisibility(View.GONE);
            } else {
                final EditText commentField = (EditText) v.findViewById(ResourceIds.etComment);

                // Restoring the rating before check() makes the radio group show the rating chosen
                // before recreation.
                if (savedInstanceState != null) {
                    rating = savedInstanceState.getInt("rating");
                }

                ratingButtonIds = new HashMap<>();
                ratingButtonIds.put(1, ResourceIds.ratingPositive);
                ratingButtonIds.put(0, ResourceIds.ratingNeutral);
                ratingButtonIds.put(-1, ResourceIds.ratingNegative);

                RadioGroup radioGroup = (RadioGroup) v.findViewById(ResourceIds.ratingGroup);

                radioGroup.check(ratingButtonIds.get(rating));

                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Reverse lookup over the three entries; an id that is not in the map
                        // keeps the previous rating.
                        for (Map.Entry<Integer, Integer> entry : ratingButtonIds.entrySet()) {
                            if (checkedId == entry.getValue()) {
                                rating = entry.getKey();
                            }
                        }
                    }
                });

                v.findViewById(ResourceIds.btSubmit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String commentText = commentField.getText().toString();
                        // An empty comment only moves focus back to the field; nothing is logged
                        // or saved.
                        if (commentText.length() > 0) {
                            CommentSync comment = new CommentSync();
                            comment.setCommentTextEn(commentText);
                            comment.setRating(rating);

                            comment.setAction(CommentSync.ACTION_ADD_OR_REPLACE);
                            // The keyboard is hidden only when some view has focus, because that
                            // view's window token is needed to hide it.
                            View currentFocusView = getActivity().getCurrentFocus();
                            if (view != null && currentFocusView != null) {
                                InputMethodManager imm = (InputMethodManager) ReviewFragment.this.getActivity()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(),
                                        0);
                            }

                            // The submission is logged with the item id before the comment is
                            // handed on.
                            Bundle firebaseParam= new Bundle();
                            firebaseParam.putString("category", "add_stuff");
                            firebaseParam.putLong("poi_id", getUserInputId());
                            FirebaseAnalytics.getInstance(getContext()).logEvent("add_stuff_tab_comment_submitted",firebaseParam);

                            // Only the text, the rating and the ADD_OR_REPLACE action are set on
                            // the comment here; it carries no POI id of its own.
                            savePoiAndAdvance(comment);
                        } else {
                            commentField.requestFocus();
                        }
                    }
                });
            }
        }

        return v;
    }

}
