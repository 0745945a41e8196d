package nz.co.zenteto.host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start command: starts the stand-in backend on 127.0.0.1, points the app at it and
 * starts the app from nz.co.bralazo.MainActivity as its host would, printing each screen and its
 * texts through registration, the POI database install, the terms, the walkthrough and the
 * location disclosure, into the main screen. Run with: mvn -q -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class StartDriver {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void start() {
        AppHost host = new AppHost();
        Onboarding.launchToTerms(host);
        Onboarding.acceptTerms(host);
        Onboarding.finishWalkthrough(host);
    }
}
