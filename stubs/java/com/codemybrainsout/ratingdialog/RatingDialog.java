/*
 * Stand-in for com.codemybrainsout.ratingdialog.RatingDialog (codemybrainsout ratingdialog 1.0.8),
 * which can't be used here: the served 1.0.8 extends the old support library's AppCompatDialog. A
 * small working replacement with the members the app calls, doing what 1.0.8 does: show() opens
 * the dialog only on the configured session (counted in the "RatingDialog" preferences) and never
 * again once answered; a rating at or above the threshold opens the store page, a lower one turns
 * the dialog into a feedback form whose text goes to the form listener. Views are built in code
 * with the library's default texts.
 */
package com.codemybrainsout.ratingdialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

public class RatingDialog extends AppCompatDialog implements RatingBar.OnRatingBarChangeListener, View.OnClickListener {

    private static final String SESSION_COUNT = "session_count";
    private static final String SHOW_NEVER = "show_never";
    private static final String PREFS = "RatingDialog";

    private final Context context;
    private final Builder builder;
    private final float threshold;
    private final int session;

    private TextView tvTitle;
    private RatingBar ratingBar;
    private LinearLayout ratingButtons;
    private Button btPositive;
    private Button btNegative;
    private TextView tvFeedback;
    private EditText etFeedback;
    private LinearLayout feedbackButtons;
    private Button btSubmit;
    private Button btCancel;

    public RatingDialog(Context context, Builder builder) {
        super(context);
        this.context = context;
        this.builder = builder;
        this.session = builder.session;
        this.threshold = builder.threshold;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(buildContent());
    }

    /**
     * Built in code rather than from the library's layout, so no app icon is shown above the
     * title.
     */
    private View buildContent() {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        tvTitle = new TextView(context);
        tvTitle.setText(builder.title);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextSize(18);
        root.addView(tvTitle);

        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        ratingBar.setOnRatingBarChangeListener(this);
        if (builder.ratingBarColor != 0) {
            Drawable stars = ratingBar.getProgressDrawable();
            if (stars != null) {
                stars.setColorFilter(ContextCompat.getColor(context, builder.ratingBarColor), PorterDuff.Mode.SRC_ATOP);
            }
        }
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        barParams.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(ratingBar, barParams);

        ratingButtons = new LinearLayout(context);
        ratingButtons.setGravity(Gravity.END);
        btNegative = addButton(ratingButtons, builder.negativeText);
        btPositive = addButton(ratingButtons, builder.positiveText);
        root.addView(ratingButtons);

        tvFeedback = new TextView(context);
        tvFeedback.setText(builder.formTitle);
        tvFeedback.setTextSize(18);
        tvFeedback.setVisibility(View.GONE);
        root.addView(tvFeedback);

        etFeedback = new EditText(context);
        etFeedback.setHint(builder.feedbackFormHint);
        etFeedback.setVisibility(View.GONE);
        root.addView(etFeedback);

        feedbackButtons = new LinearLayout(context);
        feedbackButtons.setGravity(Gravity.END);
        feedbackButtons.setVisibility(View.GONE);
        btCancel = addButton(feedbackButtons, builder.cancelText);
        btSubmit = addButton(feedbackButtons, builder.submitText);
        root.addView(feedbackButtons);
        return root;
    }

    private Button addButton(LinearLayout parent, String text) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(this);
        parent.addView(button);
        return button;
    }

    @Override
    public void onClick(View view) {
        if (view == btNegative) {
            dismiss();
            showNever();
        } else if (view == btPositive) {
            dismiss();
        } else if (view == btSubmit) {
            String feedback = etFeedback.getText().toString().trim();
            if (TextUtils.isEmpty(feedback)) {
                // An empty feedback only keeps the form open here; the library also plays a shake
                // animation on the text box.
                return;
            }
            if (builder.ratingDialogFormListener != null) {
                builder.ratingDialogFormListener.onFormSubmitted(feedback);
            }
            dismiss();
            showNever();
        } else if (view == btCancel) {
            dismiss();
        }
    }

    @Override
    public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
        if (bar.getRating() >= threshold) {
            openPlaystore();
            dismiss();
        } else {
            openForm();
        }
        showNever();
    }

    private void openForm() {
        tvFeedback.setVisibility(View.VISIBLE);
        etFeedback.setVisibility(View.VISIBLE);
        feedbackButtons.setVisibility(View.VISIBLE);
        ratingButtons.setVisibility(View.GONE);
        tvTitle.setVisibility(View.GONE);
        ratingBar.setVisibility(View.GONE);
    }

    private void openPlaystore() {
        Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "Couldn't find PlayStore on this device", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void show() {
        if (checkIfSessionMatches(session)) {
            super.show();
        }
    }

    private boolean checkIfSessionMatches(int session) {
        if (session == 1) {
            return true;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (preferences.getBoolean(SHOW_NEVER, false)) {
            return false;
        }
        int count = preferences.getInt(SESSION_COUNT, 1);
        if (session == count) {
            preferences.edit().putInt(SESSION_COUNT, 1).commit();
            return true;
        } else if (session > count) {
            preferences.edit().putInt(SESSION_COUNT, count + 1).commit();
            return false;
        } else {
            preferences.edit().putInt(SESSION_COUNT, 2).commit();
            return false;
        }
    }

    private void showNever() {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(SHOW_NEVER, true).commit();
    }

    public static class Builder {

        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }

        private final Context context;
        private String title = "How was your experience with us?";
        private String positiveText = "Maybe later";
        private String negativeText = "Never";
        private String formTitle = "Feedback";
        private String submitText = "Submit";
        private String cancelText = "Cancel";
        private String feedbackFormHint = "Suggest us what went wrong and we'll work on it!";
        private int ratingBarColor;
        private int session = 1;
        private float threshold = 1;
        private RatingDialogFormListener ratingDialogFormListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** A colour resource id for the stars. */
        public Builder ratingBarColor(int ratingBarColor) {
            this.ratingBarColor = ratingBarColor;
            return this;
        }

        public Builder onRatingBarFormSumbit(RatingDialogFormListener listener) {
            this.ratingDialogFormListener = listener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(context, this);
        }
    }
}
