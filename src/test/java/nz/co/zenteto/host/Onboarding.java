package nz.co.zenteto.host;

import androidx.viewpager.widget.ViewPager;

import nz.co.bralazo.MainActivity;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.app_component.disclaimer.DisclaimerActivity;
import nz.co.zenteto.app_component.navigation.BottomNavigationActivity;
import nz.co.zenteto.app_component.walkthrough.WalkthroughActivity;

/** The steps a person takes from the launcher icon to the main screen, done through the host. */
public class Onboarding {

    public static final long TIMEOUT = 20_000;

    /** Launches the app; registration and the database install run until the terms show. */
    public static void launchToTerms(AppHost host) {
        host.launch(MainActivity.class);
        host.print("launch");
        host.runUntil("the terms", TIMEOUT, () -> {
            host.print("start");
            return host.current() instanceof DisclaimerActivity;
        });
        host.print("terms");
    }

    public static void acceptTerms(AppHost host) {
        host.click(ResourceIds.btAgree);
        host.runUntil("the walkthrough", TIMEOUT, () -> host.current() instanceof WalkthroughActivity);
        host.print("walkthrough");
    }

    /** Agrees to the location disclosure, pages through the walkthrough, and taps done. */
    public static void finishWalkthrough(AppHost host) {
        host.click(ResourceIds.bt_agree);
        host.allowRequestedPermissions();
        host.print("location disclosure agreed");
        ViewPager pager = host.current().findViewById(ResourceIds.walkthroughPager);
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            host.step();
            host.print("walkthrough page " + (page + 1));
        }
        host.click(ResourceIds.btnWalkthroughDone);
        host.runUntil("the main screen", TIMEOUT, () -> host.current() instanceof BottomNavigationActivity);
        host.print("main screen");
    }
}
