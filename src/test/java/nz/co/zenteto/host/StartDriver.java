package nz.co.zenteto.host;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nz.co.zenteto.api.ApiUrls;
import stubserver.BackendServer;

/**
 * The README's start command: starts the stand-in backend on 127.0.0.1, points the app at it and
 * starts the app from nz.co.bralazo.MainActivity as its host would, printing each screen and its
 * texts through registration, the POI database install, the terms, the walkthrough and the
 * location disclosure, into the main screen. Run with: mvn -q -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class StartDriver {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0, Paths.get("stubs/server/data"));
        System.setProperty(ApiUrls.BACKEND_PROPERTY, server.baseUrl());
        try {
            AppHost host = new AppHost();
            Onboarding.launchToTerms(host);
            Onboarding.acceptTerms(host);
            Onboarding.finishWalkthrough(host);
        } finally {
            System.clearProperty(ApiUrls.BACKEND_PROPERTY);
            server.stop();
        }
    }
}
