// The project's stand-in for the loyalty server (not the real one): a Surefire/JUnit RunListener
// that starts it once per test JVM, before Robolectric installs Conscrypt as a JVM-wide provider.
package stub.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StartServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        LoyaltyServer.start();
    }
}
