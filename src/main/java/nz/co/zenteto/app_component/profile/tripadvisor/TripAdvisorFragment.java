/*
 * A scrollable tab page that fetches and shows the TripAdvisor summary for a point of interest.
 * newInstance stores the page position and the poi in the arguments, and onAttach requires the
 * host context to implement HeaderScrollListener. onCreate reads the arguments back. onCreateView
 * inflates the layout, matches the scroll offset to the host's header, hides the result views and
 * starts a TripAdvisorTask. onActivityCreated then registers the scroll listener. When the task
 * ends, onResult fills in the rating, the review rows and the link buttons. Scroll changes go to
 * the host tagged with this page's position, and the host can push an offset back through
 * setHeaderOffset.
 */
package nz.co.zenteto.app_component.profile.tripadvisor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;

import java.text.SimpleDateFormat;

import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;
import nz.co.zenteto.ui.HeaderScrollListener;
import nz.co.zenteto.ui.NotifyingScrollView;
import nz.co.zenteto.ui.ScrollablePage;
import nz.co.zenteto.util.GeoIntents;
import nz.co.zenteto.util.IntentUtils;
import nz.co.zenteto.util.result.Callback;
import nz.co.zenteto.util.result.Result;

/**
 * Fragment that shows the TripAdvisor rating and reviews of a point of interest.
 */
public class TripAdvisorFragment extends Fragment implements Callback, NotifyingScrollView.OnScrollChangedListener, ScrollablePage {

    /**
     * Set in onCreateView. It is null before that, which setHeaderOffset checks for.
     */
    protected NotifyingScrollView scrollView;

    /**
     * The host activity, cast in onAttach. It supplies the header view and receives every scroll
     * event.
     */
    private HeaderScrollListener headerScrollListener;

    /**
     * The page index from the arguments. It is passed along with each scroll event.
     */
    private int position;

    /**
     * Restored from the arguments in onCreate. Its getPoiId2() value is the id sent to the task.
     */
    private PointOfInterest poi;

    /**
     * Kept so that onResult, which runs later, can find the result views.
     */
    private View rootView;

    /**
     * The keys "position" and "poi" must match the ones read back in onCreate. Keeping them in the
     * arguments bundle lets them outlive recreation of the fragment.
     */
    public static Fragment newInstance(int position, PointOfInterest poi) {
        Fragment fragment = new TripAdvisorFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putParcelable("poi", poi);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Callback for the TripAdvisorTask started in onCreateView. It does nothing unless isAdded()
     * holds. Otherwise the progress view is hidden, then either the reviews wrapper or the error
     * text is shown.
     */
    @Override
    public <E> void onResult(final Result<E> result) {
        if (isAdded()) {
            rootView.findViewById(ResourceIds.bpProgress).setVisibility(View.GONE);

            if (result.isSuccess()) {
                rootView.findViewById(ResourceIds.wrapperReviews).setVisibility(View.VISIBLE);

                // The unchecked cast relies on TripAdvisorTask setting a TripAdvisorSummary as the
                // value whenever success is true.
                final TripAdvisorSummary summary = (TripAdvisorSummary) result.getValue();

                rootView.findViewById(ResourceIds.wrapperReviews).setVisibility(View.VISIBLE);

                TextView tvReviewBased = rootView.findViewById(ResourceIds.tvReviewBased);
                // The count comes from the server's total_reviews field, not from the number of
                // parsed reviews. It can show 120 when only 5 rows appear.
                tvReviewBased.setText(String.format(getResources().getString(StringResources.tripadvisor_review_overall), summary.getTotalReviews()));
                tvReviewBased.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // This link is built with GeoIntents.toUri, while the other buttons use
                        // Uri.parse.
                        intent.setData(GeoIntents.toUri(summary.getUrl()));

                        IntentUtils.startActivityOrWarn(getActivity(), intent);
                    }
                });

                ImageView ivRating = rootView.findViewById(ResourceIds.ivRating);
                Glide.with(getContext()).load(summary.getRatingImageUrl()).into(ivRating);

                // When the list is empty, no rows are added, the all-reviews and comment buttons
                // get no listeners, and btComment keeps the visibility it has in the layout.
                if (!(summary.getReviews().size() == 0)) {
                    final LinearLayout listView = rootView.findViewById(ResourceIds.listView);

                    for (final TripAdvisorReview review : summary.getReviews()) {

                        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        // Because the parent is null, the row root's layout_ attributes are not
                        // applied. addView then gives the row LinearLayout's default parameters.
                        final RelativeLayout row = (RelativeLayout) inflater.inflate(LayoutRes.row_tripadvisor_comment, null);

                        TextView tvTitle = row.findViewById(ResourceIds.tvTitle);
                        TextView tvComment = row.findViewById(ResourceIds.tvComment);
                        TextView tvReviewDate = row.findViewById(ResourceIds.tvReviewDate);
                        MaterialButton btFullReview = row.findViewById(ResourceIds.btFullReview);

                        // A null entry adds no row.
                        if (review != null) {
                            tvTitle.setText(review.getTitle());
                            tvComment.setText(review.getComment());

                            // The pattern gives a two-digit day, an abbreviated month name in the
                            // default locale and a four-digit year.
                            SimpleDateFormat s = new SimpleDateFormat("dd MMM yyyy");
                            String date = s.format(review.getDate());

                            tvReviewDate.setText(String.format(getContext().getResources().getString(StringResources.tripadvisor_review_date), date));
                            btFullReview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(review.getUrl()));
                                    IntentUtils.startActivityOrWarn(getActivity(), intent);
                                }
                            });

                            // This ivRating is looked up inside the row, so it is the per-review
                            // rating image, not the summary's image in rootView.
                            ImageView ivRatingComment = row.findViewById(ResourceIds.ivRating);

                            Glide.with(getContext()).load(review.getRatingImageUrl()).into(ivRatingComment);

                            listView.addView(row);
                        }
                    }

                    MaterialButton btAllReviews = rootView.findViewById(ResourceIds.btAllReviews);
                    btAllReviews.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(summary.getUrl()));
                            IntentUtils.startActivityOrWarn(getActivity(), intent);
                        }
                    });

                    Button btComment = rootView.findViewById(ResourceIds.btComment);
                    // The button becomes visible only for a non-null, non-empty review URL. The
                    // listener is attached either way.
                    if (summary.getReviewUrl() != null && !summary.getReviewUrl().isEmpty()) {
                        btComment.setVisibility(View.VISIBLE);
                    }
                    btComment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(summary.getReviewUrl()));
                            IntentUtils.startActivityOrWarn(getActivity(), intent);
                        }
                    });
                }
            } else {
                // On failure only the error text appears. The reviews wrapper stays hidden, as
                // onCreateView left it.
                rootView.findViewById(ResourceIds.tvError).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onScrolled(ScrollView who, int x, int y, int oldX, int oldY) {
        headerScrollListener.onScrollChanged(who, x, y, oldX, oldY, position);
    }

    @Override
    public String getPageTitle(Context context) {
        // The title is uppercased with the default locale.
        return context.getString(StringResources.tripadvisor_rewies).toUpperCase();
    }

    @Override
    public void setHeaderOffset(int scrollYx, int maxScroll) {
        // Null until onCreateView has inflated the view.
        if (this.scrollView != null) {
            // With a 300 px header translated by -100, onCreateView passes scrollYx 200 and
            // maxScroll 300, so the page scrolls to 100, the amount the header has moved.
            this.scrollView.setScrollYx(maxScroll - scrollYx);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on scrollView having been set in onCreateView.
        scrollView.setOnScrollChangedListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails fast at attach time, so later calls to headerScrollListener can assume it is
            // set.
            headerScrollListener =  (HeaderScrollListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ScrollTabFragmentInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null, so the fragment has to be created through newInstance.
        position = getArguments().getInt("position");

        poi = (PointOfInterest) getArguments().getParcelable("poi");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.fragment_tripadvisor_review, container, false);

        scrollView = rootView.findViewById(ResourceIds.svWrapper);

        // The first argument is the visible part of the header, its height plus its (usually
        // negative) translation. The second is its full height.
        setHeaderOffset((int) (headerScrollListener.getHeaderView().getHeight()
                + headerScrollListener.getHeaderView().getTranslationY()),
                headerScrollListener.getHeaderView().getHeight());

        // Both stay hidden until onResult decides which one to show.
        rootView.findViewById(ResourceIds.wrapperReviews).setVisibility(View.GONE);

        rootView.findViewById(ResourceIds.tvError).setVisibility(View.GONE);

        // The task holds this fragment as its callback. onResult checks isAdded because the
        // fragment may be detached by the time the task finishes.
        TripAdvisorTask tip = new TripAdvisorTask(getContext(), this);

        tip.execute(poi.getPoiId2());

        return rootView;
    }
}
