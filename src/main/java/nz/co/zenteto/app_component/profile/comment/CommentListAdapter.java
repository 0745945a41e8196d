/*
 * Binds a list of UserComment objects to list rows, or shows a single message row when comments
 * are disabled or the list was empty at construction. getCount and getView both depend on
 * placeholderCount, which the constructor fixes: when it is 1, position 0 is the message row, and
 * with comments disabled it is the only row. For comment rows, getView reuses recycled views
 * through a ViewHolder stored as the view's tag. It then fills the text, date, rating icon, edit
 * button and four expansion panels from a LocalizedCommentText built for each comment. Taps on the
 * edit button go to the CommentClickListener given to setCommentClickListener, if one is set.
 */
package nz.co.zenteto.app_component.profile.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.takeiteasy.materialexpansionpanel.panel.MaterialExpansionPanelView;

import java.util.List;

import nz.co.zenteto.DrawableRes;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.LocaleUtil;

public class CommentListAdapter extends ArrayAdapter<UserComment> {

    /**
     * Optional; while it is null, edit taps do nothing.
     */
    private CommentClickListener listener;
    /**
     * Shared field that every getView call overwrites; it only refers to the holder of the row
     * being bound right now, so nothing outside getView should rely on it.
     */
    private ViewHolder holder;
    /**
     * Either 0 or 1, counting the extra message row; only the constructor sets it, so list changes
     * made later through ArrayAdapter never add or remove that row.
     */
    private int placeholderCount = 0;
    private boolean allowComments;

    public CommentListAdapter(Context context, List<UserComment> objects, boolean allowComments) {
        super(context, 0, objects);
        this.allowComments = allowComments;
        // Example: 0 comments with comments allowed gives one "no comments" row, and 3 comments
        // with comments disallowed also gives one row.
        if (objects.size() == 0 || !allowComments) {
            placeholderCount = 1;
        }
    }

    public void setCommentClickListener(CommentClickListener l) {
        listener = l;
    }

    @Override
    public int getCount() {
        // With comments disabled the backing list is hidden whatever it holds.
        if (!allowComments) return placeholderCount;
        // With comments allowed, placeholderCount is 1 only when the list started empty, so this
        // is either the list size or 0 + 1.
        return super.getCount() + placeholderCount;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The message row is inflated fresh on every call and gets no ViewHolder tag, unlike
        // comment rows.
        if (placeholderCount == 1 && position == 0) {
            View view = LayoutInflater.from(getContext()).inflate(LayoutRes.row_simple_text, parent, false);
            TextView tvText = (TextView) view.findViewById(ResourceIds.tvText);
            View icInfoIcon = view.findViewById(ResourceIds.icInfoIcon);
            icInfoIcon.setVisibility(View.GONE);
            if (!allowComments) {
                tvText.setText(StringResources.no_comment_allowed);
            } else {
                tvText.setText(StringResources.no_comments);
            }
            return view;
        }
        // On first inflation each child is looked up once and all four panels are put into a
        // collapsed state with no buttons, progress or subtitle, so later bindings only change
        // visibility, title and content.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(LayoutRes.row_comment, parent, false);
            holder = new ViewHolder();
            holder.commentText = (TextView) convertView.findViewById(ResourceIds.tvComment);
            holder.dateText = (TextView) convertView.findViewById(ResourceIds.tvDate);
            holder.ratingIcon = (ImageView) convertView.findViewById(ResourceIds.ivRating);
            holder.editButton = (ImageView) convertView.findViewById(ResourceIds.btEdit);
            holder.replyText = (TextView) convertView.findViewById(ResourceIds.tvReply);

            holder.translationPanel = (MaterialExpansionPanelView) convertView.findViewById(ResourceIds.translationExpansionPanel);
            holder.translationPanel.hideButtons();
            holder.translationPanel.displayProgress(false);
            holder.translationPanel.collapse();
            holder.translationPanel.hideSubTitle();

            holder.englishPanel = (MaterialExpansionPanelView) convertView.findViewById(ResourceIds.englishExpansionPanel);
            holder.englishPanel.hideButtons();
            holder.englishPanel.displayProgress(false);
            holder.englishPanel.collapse();
            holder.englishPanel.hideSubTitle();

            holder.translationReplyPanel = (MaterialExpansionPanelView) convertView.findViewById(ResourceIds.translationReplyExpansionPanel);
            holder.translationReplyPanel.hideButtons();
            holder.translationReplyPanel.displayProgress(false);
            holder.translationReplyPanel.collapse();
            holder.translationReplyPanel.hideSubTitle();

            holder.englishReplyPanel = (MaterialExpansionPanelView) convertView.findViewById(ResourceIds.englishReplyExpansionPanel);
            holder.englishReplyPanel.hideButtons();
            holder.englishReplyPanel.displayProgress(false);
            holder.englishReplyPanel.collapse();
            holder.englishReplyPanel.hideSubTitle();

            // The tag is read back below whenever Android passes this row in again for reuse.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final UserComment comment = getItem(position);
        // A null item leaves the reused row showing whatever it last displayed.
        if (comment != null) {
            LocalizedCommentText localizedCommentText = new LocalizedCommentText(getContext(), comment);
            // The edit button and the own-comment info are shown only when the comment's user id
            // equals the value from AppSettings.getTimestamp; both branches set visibility because
            // the row may have shown another comment before.
            if (comment.getUserId() == AppSettings.getTimestamp(getContext())) {
                holder.editButton.setVisibility(View.VISIBLE);
                convertView.findViewById(ResourceIds.tvUserCommentInfo).setVisibility(View.VISIBLE);
            } else {
                holder.editButton.setVisibility(View.GONE);
                convertView.findViewById(ResourceIds.tvUserCommentInfo).setVisibility(View.GONE);
            }
            holder.commentText.setText(localizedCommentText.displayText());
            holder.dateText.setText(comment.getModifiedText());
            // The listener field is read at click time, so a listener set after binding still
            // receives taps; position and comment are captured for this binding.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onCommentClick(position, comment);
                }
            });
            // Any rating other than 1, -1 or 0 keeps the icon from the previous binding of a
            // reused row.
            if (comment.getRating() == 1) {
                holder.ratingIcon.setImageResource(DrawableRes.ic_rating_positive);
            } else if (comment.getRating() == -1) {
                holder.ratingIcon.setImageResource(DrawableRes.ic_rating_negative);
            } else if (comment.getRating() == 0) {
                holder.ratingIcon.setImageResource(DrawableRes.ic_rating_neutral);
            }

            // The translation panel appears only when an original text exists and differs from the
            // displayed text; collapsing on each bind keeps a reused row from staying expanded.
            if (localizedCommentText.originalText() == null || localizedCommentText.originalText().equals(localizedCommentText.displayText())) {
                holder.translationPanel.setVisibility(View.GONE);
            } else {
                holder.translationPanel.setVisibility(View.VISIBLE);
                holder.translationPanel.collapse();
                // The title uses getCommentLanguage, which calls Language.valueOf on the stored
                // language string.
                holder.translationPanel.setTitle(getContext().getString(StringResources.translated, LocaleUtil.getLanguageDisplayName(comment.getCommentLanguage())));
                holder.translationPanel.setContentText(localizedCommentText.originalText());
            }

            // The English panel needs both an original text and a non-null English text.
            if (localizedCommentText.hasOriginalText() && localizedCommentText.textFor(LocaleUtil.Language.en) != null) {
                holder.englishPanel.setVisibility(View.VISIBLE);
                holder.englishPanel.collapse();
                holder.englishPanel.setTitle(StringResources.show_eng);
                holder.englishPanel.setContentText(localizedCommentText.textFor(LocaleUtil.Language.en));
            } else {
                holder.englishPanel.setVisibility(View.GONE);
            }

            holder.replyText.setText(localizedCommentText.secondaryText());

            // Unlike the comment panel above, this shows whenever a reply original exists, even if
            // it equals the displayed reply.
            if (localizedCommentText.secondaryOriginalText() == null) {
                holder.translationReplyPanel.setVisibility(View.GONE);
            } else {
                holder.translationReplyPanel.setVisibility(View.VISIBLE);
                holder.translationReplyPanel.collapse();
                holder.translationReplyPanel.setTitle(getContext().getString(StringResources.translated, LocaleUtil.getLanguageDisplayName(comment.getReplyLanguage())));
                holder.translationReplyPanel.setContentText(localizedCommentText.secondaryOriginalText());
            }

            // This depends on hasSecondaryOriginalText alone; the content is whatever
            // secondaryTextFor returns for English.
            if (localizedCommentText.hasSecondaryOriginalText()) {
                holder.englishReplyPanel.setVisibility(View.VISIBLE);
                holder.englishReplyPanel.collapse();
                holder.englishReplyPanel.setTitle(StringResources.show_eng);
                holder.englishReplyPanel.setContentText(localizedCommentText.secondaryTextFor(LocaleUtil.Language.en));
            } else {
                holder.englishReplyPanel.setVisibility(View.GONE);
            }

            // The whole reply area is hidden when the reply text is empty, whatever the reply
            // panels above were set to.
            if (localizedCommentText.secondaryText().isEmpty()) {
                convertView.findViewById(ResourceIds.wrapperReply).setVisibility(View.GONE);
            } else {
                convertView.findViewById(ResourceIds.wrapperReply).setVisibility(View.VISIBLE);
            }
        }

        return convertView;

    }

    /**
     * Called when a row's edit button is tapped, with the adapter position and the comment bound
     * to that row.
     */
    public interface CommentClickListener {
        void onCommentClick(int position, UserComment comment);
    }

    /**
     * Caches the child views of one row_comment row so that reused rows skip findViewById.
     */
    static class ViewHolder {
        TextView commentText;
        TextView dateText;
        ImageView ratingIcon;
        ImageView editButton;

        MaterialExpansionPanelView translationPanel;
        MaterialExpansionPanelView translationReplyPanel;
        MaterialExpansionPanelView englishPanel;
        MaterialExpansionPanelView englishReplyPanel;
        TextView replyText;
    }
}
