/*
 * Supplies the point-of-interest profile screen with a pager adapter whose pages depend on that
 * point of interest.
 */
package nz.co.zenteto.app_component.profile;

import androidx.fragment.app.FragmentManager;

import nz.co.zenteto.app_component.profile.booking.ui.PoiBookingFragment;
import nz.co.zenteto.app_component.profile.comment.CommentListFragment;
import nz.co.zenteto.app_component.profile.details.PoiActionsFragment;
import nz.co.zenteto.app_component.profile.tripadvisor.TripAdvisorFragment;
import nz.co.zenteto.data_and_sync.entity.SyncEntity;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;
import nz.co.zenteto.ui.ContentPagerAdapter;
import nz.co.zenteto.ui.ScrollablePage;

public class ProfileActivity extends PoiProfileActivity {
    @Override
    protected ContentPagerAdapter createHeaderFragment() {
        return new ProfilePagerAdapter(getSupportFragmentManager(), poi);
    }

    public class ProfilePagerAdapter extends ContentPagerAdapter {

        /**
         * Pages keep fixed indices even when one is skipped. For example, a POI with a primary
         * category and no mobile booking gets pages 0 and 2, plus 3 if logPoiKey returns true for
         * its category's sticky flag. With no primary category, only the actions page at 0 is
         * added.
         */
        public ProfilePagerAdapter(FragmentManager fm, PointOfInterest poi) {
            super(fm, ProfileActivity.this);
            pages.add((ScrollablePage) PoiActionsFragment.newInstance(0, poi));
            SyncEntity topLevelCategory = poi.getPrimaryCategory(
                    ProfileActivity.this);

            if (topLevelCategory != null) {
                if (poi.isMobileBookingEnabled(context)) {
                    pages.add((ScrollablePage) PoiBookingFragment.newInstance(1, poi));
                }

                pages.add((ScrollablePage) CommentListFragment.newInstance(2, poi));

                if (poi.logPoiKey(topLevelCategory.isSticky())) {
                    pages.add((ScrollablePage) TripAdvisorFragment.newInstance(3, poi));
                }
            }
        }
    }

}
