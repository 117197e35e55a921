/*
 * Base for tests that need a signed-in app. Before each test it resets the process, starts the
 * stub server, then stores a session and marks the main tour as seen. The store calls come after
 * startProcess. After each test the server process is stopped.
 */
package support;

import org.junit.After;
import org.junit.Before;

/**
 * A new app process signed in as the seeded subscriber, with the backend replacement running.
 */
public abstract class SignedInTest {
    protected AppHost.Backend backend;

    @Before
    public void startAppAndServer() throws Exception {
        AppHost.startProcess();
        backend = new AppHost.Backend();
        AppHost.signedIn("demo-token-1");
        AppHost.store("main_tour_shown", true);
    }

    @After
    public void stopServer() {
        backend.close();
    }
}
