/*
 * Shows a deal's terms in a scrollable page and reports its scrolling to the hosting context so a
 * shared header can follow. The factory stores a page position and the deal in the arguments, and
 * onCreate reads them back. onCreateView fills the text and keeps the scroll view, then
 * onActivityCreated hooks scroll events, which reach the host tagged with the position. The host
 * can also push a header offset back into the scroll view.
 */
package nz.co.zenteto.app_component.deals.details;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.data_and_sync.entity.Deal;
import nz.co.zenteto.ui.HeaderScrollListener;
import nz.co.zenteto.ui.NotifyingScrollView;
import nz.co.zenteto.ui.ScrollablePage;

public class DealTermsFragment extends Fragment implements NotifyingScrollView.OnScrollChangedListener, ScrollablePage {


	private NotifyingScrollView scrollView;

	private HeaderScrollListener listener;
	private int position;
	private Deal deal;

	/**
	 * Arguments are kept when the fragment is re-created, so onCreate can read both keys.
	 */
	public static Fragment newInstance(int position, Deal deal) {
		Fragment fragment = new DealTermsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putParcelable("deal", deal);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onScrolled(ScrollView scrollView, int l, int t, int oldl, int oldt) {
		// The position tells the host which page scrolled.
		listener.onScrollChanged(scrollView, l, t, oldl, oldt, position);
	}

	@Override
	public String getPageTitle(Context c) {
		return c.getString(StringResources.deal_terms);
	}

	@Override
	public void setHeaderOffset(int top, int offset) {
		// Null until onCreateView has run, so calls before that do nothing.
		if (scrollView != null) {
			// With top 40 and offset 100, the value passed is 60.
			scrollView.setScrollYx(offset - top);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Depends on onCreateView having set scrollView first.
		scrollView.setOnScrollChangedListener(this);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The host must implement HeaderScrollListener, or attaching fails here.
			listener = (HeaderScrollListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement ScrollTabFragmentInteraction");
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt("position");
		deal = getArguments().getParcelable("deal");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(LayoutRes.fragment_deal_info, container, false);

		scrollView = (NotifyingScrollView) rootView.findViewById(ResourceIds.svMain);

		TextView description = rootView.findViewById(ResourceIds.tvDescription);
		// deal was read in onCreate, which runs before this method.
		description.setText(deal.getTerms());
		return rootView;
	}
}
