/*
 * Renders one content page of the walkthrough, identified by the index that newInstance stores in
 * its arguments and onCreate reads back. The hosting context must implement
 * WalkthroughFragmentInteraction, which onAttach enforces. onCreateView then asks it for this
 * page's image, title and description. A page whose title and description are both 0 is drawn as a
 * full-screen image with the text views removed.
 */
package nz.co.zenteto.app_component.walkthrough;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;

public class WalkthroughPageFragment extends Fragment {

    private int page;
    private WalkthroughFragmentInteraction listener;

    /**
     * The page index goes into the arguments Bundle so it survives the framework recreating the
     * fragment.
     */
    public static WalkthroughPageFragment newInstance(int page) {
        WalkthroughPageFragment fragmentFirst = new WalkthroughPageFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    public int getPage() {
        return page;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails immediately with a message naming the context, rather than failing
            // later at the first listener call.
            listener = (WalkthroughFragmentInteraction) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement WalkthroughFragmentInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = getArguments().getInt("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.walkthrough_fragment, container, false);

        // INVISIBLE keeps the intro's space in the layout but hides it on every page except page
        // 0, so it shows only on the first content page.
        if (getPage() > 0)
            view.findViewById(ResourceIds.tvIntro).setVisibility(View.INVISIBLE);

        ImageView iv = view.findViewById(ResourceIds.ivWalkthroughPage);
        iv.setImageResource(listener.getImageRes(getPage()));

        //if there is no description, make the image stretch full screen
        if (listener.getDescriptionRes(getPage()) == 0 && listener.getTitleRes(getPage()) == 0) {
            view.findViewById(ResourceIds.ivDetails).setVisibility(View.GONE);
            view.findViewById(ResourceIds.tvTitle).setVisibility(View.GONE);
            // New MATCH_PARENT params in both directions replace any layout rules the image had,
            // letting it fill the parent RelativeLayout.
            iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        } else {
            ((TextView) view.findViewById(ResourceIds.ivDetails)).setMovementMethod(new ScrollingMovementMethod());
            ((TextView) view.findViewById(ResourceIds.ivDetails)).setText(listener.getDescriptionRes(getPage()));
            ((TextView) view.findViewById(ResourceIds.tvTitle)).setText(listener.getTitleRes(getPage()));
        }

        return view;
    }

    /**
     * Supplies resource IDs by content page index. A value of 0 for both title and description
     * marks an image-only page.
     */
    public interface WalkthroughFragmentInteraction {
        int getImageRes(int page);

        int getDescriptionRes(int page);

        int getTitleRes(int page);
    }
}
