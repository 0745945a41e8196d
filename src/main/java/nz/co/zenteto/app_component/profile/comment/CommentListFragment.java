/*
 * Shows one point of interest's comments as a page in a tabbed host and lets the user add, replace
 * or delete a comment. newInstance stores the page position and the point of interest as
 * arguments, and onCreate reads them back. onCreateView then builds the list and starts
 * LoadCommentsTask, whose result fills the adapter and calls updateCommentViews. Tapping a comment
 * records it in selectedComment and opens the options dialog; a delete is queued in the outbox as
 * a CommentSync. The host activity must implement HeaderScrollListener, because onAttach casts it
 * and onCreateView and onScroll both use it.
 */
package nz.co.zenteto.app_component.profile.comment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.userinputs.addcontent.AddContentFlowActivity;
import nz.co.zenteto.dao.UserInputDao;
import nz.co.zenteto.data_and_sync.entity.outbox.CommentSync;
import nz.co.zenteto.data_and_sync.entity.outbox.ProblemReport;
import nz.co.zenteto.data_and_sync.entity.outbox.SyncItem;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;
import nz.co.zenteto.ui.HeaderScrollListener;
import nz.co.zenteto.ui.ScrollablePage;
import nz.co.zenteto.ui.comment.CommentDialogFragment;
import nz.co.zenteto.util.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentListFragment extends Fragment implements AbsListView.OnScrollListener,
		ScrollablePage {
	private static final String ARG_PAGE = "position";
	private static final String ARG_POI = "poi";
	/**
	 * Page index within the host, sent back with every scroll event so the host can tell which
	 * page scrolled.
	 */
	private int position;
	private HeaderScrollListener scrollInteraction;
	private ListView listView;
	private TextView submissionInfoView;
	private UserCommentDao commentRepository;
	/**
	 * Null until LoadCommentsTask finishes, so updateCommentViews skips its approved-comment check
	 * while the load is still running.
	 */
	private List<UserComment> comments;
	private PointOfInterest poi;
	private LoadCommentsTask loadTask;
	private ProgressBar progressBar;
	/**
	 * Set by the adapter's click callback; the options dialog and contributeListener both act on
	 * this comment, so it must be set before either of them runs.
	 */
	private UserComment selectedComment;
	private Button commentButton;
	/**
	 * Shared by both buttons of the delete confirmation. Yes queues a delete for the selected
	 * comment in the outbox; No does nothing. The dialog is dismissed in both cases.
	 */
	DialogInterface.OnClickListener contributeListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				CommentSync commentSync = new CommentSync(selectedComment);
				commentSync.setAction(CommentSync.ACTION_DELETE);
				try {
					// If serialising throws JSONException, nothing is queued and no toast is
					// shown, but the dialog is still dismissed below.
					JSONObject jSync = commentSync.toJson(getContext());
					// The outbox entry is tagged "comment" and keyed by the point of interest's
					// id, not by the comment's own id.
					SyncItem syncItem = new SyncItem(jSync,
							"comment", poi.getPoiId2());
					UserInputDao dao = new UserInputDao(getActivity());
					dao.insertEntry(syncItem);
					Toast.makeText(getActivity(),
							StringResources.thanks_for_contributing,
							Toast.LENGTH_SHORT).show();
				} catch (JSONException ignored) {

				}
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
			dialog.dismiss();
		}
	};

	/**
	 * Chooses the first matching state and leaves the views untouched when none matches. If the
	 * category disallows comments, the button is hidden. If the loaded list contains the id read
	 * from AppSettings.getTimestamp, the button is hidden and the approved message is shown. If
	 * the repository holds an entry under this point of interest's id, the button is hidden and
	 * the pending-submission message is shown.
	 */
	private void updateCommentViews() {

		if(!poi.getPrimaryCategory(getContext()).allowsComments()){
			commentButton.setVisibility(View.GONE);
		} else
		if (comments != null &&
				comments.size() >= 0 &&
				UserCommentDao.containsUserId(AppSettings.getTimestamp(getContext()), comments)) {
			commentButton.setVisibility(View.GONE);
			submissionInfoView.setText(getResources().getString(StringResources.comment_approved));
			submissionInfoView.setVisibility(View.VISIBLE);
		} else if(commentRepository.getById(poi.getPoiId2()) != null){
			commentButton.setVisibility(View.GONE);
			submissionInfoView.setVisibility(View.VISIBLE);
			submissionInfoView.setText(getResources().getString(StringResources.comment_submission_info));
		}
	}

	/**
	 * Arguments go in the bundle under the keys that onCreate reads back.
	 */
	public static Fragment newInstance(int position, PointOfInterest poi) {
		Fragment fragment = new CommentListFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, position);
		args.putParcelable(ARG_POI, poi);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Opens one of two editors. The modal path opens CommentDialogFragment, whose result comes
	 * back through onActivityResult. The other path starts AddContentFlowActivity without asking
	 * for a result, so onResume refreshes the views when the user comes back.
	 */
	private void openCommentEditor(long poiId, boolean showModal){
		if(showModal){
			CommentDialogFragment fragment = CommentDialogFragment.newInstance(poiId);
			// Request code 1 is the one onActivityResult checks before it refreshes the views.
			fragment.setTargetFragment(this, 1);
			fragment.show(getFragmentManager(), "CommentDialog");
		} else {
			Intent commentIntent = new Intent(getActivity(), AddContentFlowActivity.class);
			ProblemReport problem = new ProblemReport(poiId);
			// The activity gets a ProblemReport built from the id under the extra "poi", together
			// with the review content type.
			commentIntent.putExtra("poi", problem);
			commentIntent.putExtra(AddContentFlowActivity.EXTRA_CONTENT_TYPE, AddContentFlowActivity.reviewPoiContentKey);

			startActivity(commentIntent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs after every return to this page, including from AddContentFlowActivity. On the
		// first resume the load may not have finished, so only the category and pending-submission
		// checks can match then.
		updateCommentViews();
	}

	/**
	 * Replace reopens the modal editor for the selected comment's point of interest. Delete opens
	 * a second confirmation dialog, and both of its buttons go to contributeListener.
	 */
	public void showCommentOptions() {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
		builder.setTitle(StringResources.edit_commnet);
		builder.setPositiveButton(getString(StringResources.replace),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openCommentEditor(selectedComment.getPoiId(), true);
					}
				});
		builder.setNegativeButton(getString(StringResources.delete),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MaterialAlertDialogBuilder confirmBuilder = new MaterialAlertDialogBuilder(getActivity());
						confirmBuilder.setTitle(StringResources.are_you_sure)
								.setPositiveButton(StringResources.yes, contributeListener)
								.setNegativeButton(StringResources.no, contributeListener).show();
					}
				});
		builder.show();
	}

	@Override
	public String getPageTitle(Context context) {
		return context.getString(StringResources.comments).toUpperCase();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Forwards each scroll to the host together with this page's position, so the host can
		// move its shared header.
		scrollInteraction.onListScrolled(view, firstVisibleItem,
				visibleItemCount, totalItemCount, position);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void setHeaderOffset(int offset, int headerHeight) {
		if (listView != null) {
			// Skip when there is no offset and the header is already scrolled out
			if (offset != 0 || listView.getFirstVisiblePosition() < 1) {
				// Position 0 is the header placeholder, so item 1, the first comment row, is
				// placed offset pixels below the list's top. For example, with offset 180 the
				// first comment starts 180 px down.
				listView.setSelectionFromTop(1, offset);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here, after onCreateView has created listView; onScroll relies on
		// scrollInteraction, which onAttach has already set.
		listView.setOnScrollListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1){
			if(resultCode == Activity.RESULT_OK){

				updateCommentViews();
			}
		}
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement HeaderScrollListener fails here with a
			// ClassCastException that names the activity.
			scrollInteraction = (HeaderScrollListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ScrollTabFragmentInteraction");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(ARG_PAGE);
		poi = getArguments().getParcelable(ARG_POI);
		commentRepository = new UserCommentDao(getActivity());
		// An AsyncTask instance can run only once. This one is executed in onCreateView; a later
		// onCreateView runs a fresh one.
		loadTask = new LoadCommentsTask();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(LayoutRes.fragment_comment_list, container, false);
		listView = (ListView)v.findViewById(ResourceIds.listView);
		int offset, headerHeight;
		// The header's visible height is its height plus its translationY. For example, a 300 px
		// header moved up by 120 px gives 300 + (-120) = 180.
		offset = (int) (scrollInteraction.getHeaderView().getHeight() + scrollInteraction.getHeaderView()
				.getTranslationY());
		headerHeight = scrollInteraction.getHeaderView().getHeight();
		setHeaderOffset(offset, headerHeight);

		LinearLayout headerLayout = (LinearLayout)inflater.inflate(
				LayoutRes.view_header_placeholder,listView, false);
		// The placeholder takes list position 0 and reserves space under the host's header;
		// setHeaderOffset counts on the first comment being at position 1.
		listView.addHeaderView(headerLayout);

		submissionInfoView = (TextView) v.findViewById(ResourceIds.tvCommentSubmissionInfo);
		commentButton =  (Button)v.findViewById(ResourceIds.btComment);
		commentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCommentEditor(poi.getPoiId2(), false);
			}
		});

		progressBar = (ProgressBar)v.findViewById(ResourceIds.progress);
		progressBar.setVisibility(View.VISIBLE);
		// The task made in onCreate is still PENDING for the first view. When the view is rebuilt,
		// that task has already run, so it is replaced before execute.
		if (loadTask.getStatus() != AsyncTask.Status.PENDING) {
			loadTask = new LoadCommentsTask();
		}
		loadTask.execute();

		return v;
	}

	private class LoadCommentsTask extends AsyncTask<Void, Integer, List<UserComment>>{
		@Override
		protected List<UserComment> doInBackground(Void... params) {
			// Runs off the main thread and queries comments by the point of interest's id.
			return commentRepository.getCommentsByPoi(poi.getPoiId2());
		}

		@Override
		protected void onPostExecute(List<UserComment> result){
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			// The result is stored even when the adapter is not built, so updateCommentViews can
			// still see it later from onResume.
			comments = result;
			// The adapter and views are only touched while the fragment is attached to an
			// activity; the adapter needs the activity as its context.
			if(!isCancelled() && getActivity() != null){
				// The allowsComments flag is passed so the adapter knows whether this category
				// takes comments.
				CommentListAdapter adapter = new CommentListAdapter(getActivity(), comments, poi.getPrimaryCategory(getContext()).allowsComments());
				adapter.setCommentClickListener(new CommentListAdapter.CommentClickListener() {
					@Override
					public void onCommentClick(int position, UserComment comment) {
						selectedComment = comment;
						showCommentOptions();
					}
				});
				listView.setAdapter(adapter);
				updateCommentViews();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}
	}

}
