/*
 * Renders one of four fixed disclaimer pages chosen by a ContentType stored in the fragment
 * arguments. newInstance packs the page index and the type into the arguments. onCreate restores
 * the type into a field, and onCreateView uses that field to pick the body text. The page title
 * comes from the type through ScrollablePage, so a pager can label its tabs.
 */
package nz.co.zenteto.app_component.disclaimer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.ui.ScrollablePage;

public class DisclaimerContentFragment extends Fragment implements ScrollablePage {

	private ContentType contentType;

	public enum ContentType {
		INFO("info"), DISCLAIMER("disclaimer"), COPYRIGHT("copyright"), PRIVACY("privacy");

		/**
		 * The label passed to each constant is accepted but not stored.
		 */
		ContentType(String label) {
		}

		/**
		 * Each of the four constants has a case here, so "NA" is returned only if a new constant
		 * is added without a matching case.
		 */
		String getTitle(Context context) {
            switch (this) {
                case INFO:
                    return context.getResources().getString(StringResources.info);
                case DISCLAIMER:
                    return context.getResources().getString(StringResources.disclaimer);
                case PRIVACY:
                    return context.getResources().getString(StringResources.privacy);
                case COPYRIGHT:
                    return context.getResources().getString(StringResources.copyright);
            }
			return "NA";
		}
	}

	/**
	 * The arguments are the only place the type is stored before onCreate runs, which is why both
	 * onCreate and getPageTitle read them back under the "type" key.
	 */
	public static Fragment newInstance(int pageIndex, ContentType type) {
		Fragment fragment = new DisclaimerContentFragment();

		Bundle args = new Bundle();

		args.putInt("position", pageIndex);
		args.putSerializable("type", type);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		contentType = (ContentType) getArguments().getSerializable("type");
	}

	@Override
	public String getPageTitle(Context context) {
		// Reads the arguments directly instead of trusting the field, because the field is set
		// only in onCreate and a pager may ask for titles before the fragment is created.
		contentType = (ContentType) getArguments().getSerializable("type");
		return contentType.getTitle(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.fragment_disclaimer_content, container, false);

		// Only INFO shows the intro view, filling the app name into the before_you_start format
		// string. The other types set only the body text, so the intro keeps whatever visibility
		// the layout gives it.
		if (contentType == ContentType.INFO) {
			((TextView) view.findViewById(ResourceIds.tvDisclaimerIntro)).setText(String.format(getString(StringResources.before_you_start), getString(StringResources.app_name)));
			view.findViewById(ResourceIds.tvDisclaimerIntro).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(ResourceIds.tvDisclaimeerText)).setText(StringResources.terms_intro);
		}

		if (contentType == ContentType.DISCLAIMER) {
			((TextView) view.findViewById(ResourceIds.tvDisclaimeerText)).setText(StringResources.disclaimer_body);
		}

		if (contentType == ContentType.COPYRIGHT) {
			((TextView) view.findViewById(ResourceIds.tvDisclaimeerText)).setText(StringResources.copyright_body);
		}

		if (contentType == ContentType.PRIVACY) {
			((TextView) view.findViewById(ResourceIds.tvDisclaimeerText)).setText(StringResources.privacy_body);
		}

		return view;
	}

	@Override
	public void setHeaderOffset(int offset, int maxOffset) {

	}
}
