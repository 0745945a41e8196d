// Stand-in for the takeiteasy MaterialExpansionPanel library (com.takeiteasy.materialexpansionpanel,
// androidx fork with setContentText), which can't be had here. A card with a clickable header
// (title, subtitle, progress, arrow) over content that shows or hides; children declared in XML go
// into the content. Only the members the app calls.
package com.takeiteasy.materialexpansionpanel.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

public class MaterialExpansionPanelView extends CardView {

    private LinearLayout header;
    private TextView tvTitle;
    private TextView tvSubTitle;
    private ProgressBar pbProgress;
    private TextView vArrow;
    private LinearLayout content;
    private TextView tvContent;
    private LinearLayout buttons;
    private boolean built;

    public MaterialExpansionPanelView(Context context) {
        super(context);
        init(context);
    }

    public MaterialExpansionPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MaterialExpansionPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setRadius(0);
        setUseCompatPadding(false);
        setPreventCornerOverlap(false);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(pad, pad, pad, pad);
        LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(LinearLayout.VERTICAL);
        tvTitle = new TextView(context);
        tvSubTitle = new TextView(context);
        titles.addView(tvTitle);
        titles.addView(tvSubTitle);
        header.addView(titles, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        pbProgress = new ProgressBar(context);
        pbProgress.setVisibility(INVISIBLE);
        header.addView(pbProgress, new LinearLayout.LayoutParams(pad * 3 / 2, pad * 3 / 2));
        vArrow = new TextView(context);
        vArrow.setText("\u25BE");
        header.addView(vArrow);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEnabled()) return;
                if (content.getVisibility() == VISIBLE) collapse(); else expand();
            }
        });
        root.addView(header);

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, 0, pad, pad);
        tvContent = new TextView(context);
        tvContent.setVisibility(GONE);
        content.addView(tvContent);
        root.addView(content);

        buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button negative = new Button(context);
        negative.setText(android.R.string.cancel);
        negative.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse();
            }
        });
        Button positive = new Button(context);
        positive.setText(android.R.string.ok);
        positive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse();
            }
        });
        buttons.addView(negative);
        buttons.addView(positive);
        content.addView(buttons);

        super.addView(root, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        built = true;
    }

    /** Children inflated from XML go into the expandable content, above the buttons. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!built) {
            super.addView(child, index, params);
            return;
        }
        int at = index < 0 ? content.indexOfChild(buttons) : Math.min(index + 1, content.indexOfChild(buttons));
        content.addView(child, at, new LinearLayout.LayoutParams(params.width, params.height));
    }

    public void expand() {
        if (!isEnabled()) return;
        content.setVisibility(VISIBLE);
        vArrow.setText("\u25B4");
    }

    public void collapse() {
        if (!isEnabled()) return;
        content.setVisibility(GONE);
        vArrow.setText("\u25BE");
    }

    /** Shows the progress in the header; while it shows the panel can't be opened or closed. */
    public void displayProgress(boolean display) {
        pbProgress.setVisibility(display ? VISIBLE : INVISIBLE);
        setEnabled(!display);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (header != null) {
            header.setEnabled(enabled);
            header.setClickable(enabled);
        }
    }

    public void hideButtons() {
        buttons.setVisibility(GONE);
    }

    public void hideSubTitle() {
        tvSubTitle.setVisibility(GONE);
    }

    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(VISIBLE);
    }

    public void setTitle(int res) {
        tvTitle.setText(res);
        tvTitle.setVisibility(VISIBLE);
    }

    public void setContentText(CharSequence text) {
        tvContent.setText(text);
        tvContent.setVisibility(VISIBLE);
    }
}
