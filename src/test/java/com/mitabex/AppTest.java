package com.mitabex;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.StandInServer;

/**
 * Base of the app's tests: a fresh stand-in server and host for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;
    protected Host host;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        host = new Host(server);
        app = host.app;
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
