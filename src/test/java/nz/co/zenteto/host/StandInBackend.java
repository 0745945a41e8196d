package nz.co.zenteto.host;

import java.nio.file.Paths;

import org.junit.rules.ExternalResource;

import nz.co.zenteto.api.ApiUrls;
import stubserver.BackendServer;

/** Starts the stand-in backend on 127.0.0.1 for a test and points the app at it. */
public class StandInBackend extends ExternalResource {

    private BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = BackendServer.start(0, Paths.get("stubs/server/data"));
        System.setProperty(ApiUrls.BACKEND_PROPERTY, server.baseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty(ApiUrls.BACKEND_PROPERTY);
        server.stop();
    }

    public BackendServer server() {
        return server;
    }
}
