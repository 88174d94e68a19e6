/*
 * Base class for Robolectric tests that need the app's surroundings. Before each test it starts
 * the shared server once per run and empties all its tables, gives the package a signature, and
 * sets up the Firebase init provider. After each test it clears Firebase instances and Glide and
 * resets a static Glide flag, so no test sees the previous one's state. waitUntil is how tests
 * wait for server work whose results land on the main thread.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/**
 * What the device and the outside world do for the app under Robolectric: the stub server is up,
 * Firebase is started as its manifest provider would start it, and main-thread work is run while
 * waiting for the server's answers.
 */
public abstract class AppHost {
    /**
     * Static, so one server serves every test class in the run; startHost only clears its data
     * between tests.
     */
    protected static AppServer server;

    @Before
    public void startHost() throws Exception {
        if (server == null) server = new AppServer().start();
        server.releases.clear();
        server.admins.clear();
        server.latestImages.clear();
        server.notiTypes.clear();
        server.chats.clear();
        server.devices.clear();
        server.messages.clear();
        // an installed app is signed
        Application app = RuntimeEnvironment.getApplication();
        // One signature is put in the app's package info, so code that reads the app's signatures
        // finds an entry.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("3082")};
        // Setting up the provider runs its onCreate, which initialises the default FirebaseApp
        // before any test code asks for it.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "org.welterex.m.firebaseinitprovider");
    }

    /** Each test is a new process for the app: the libraries' static state goes with it. */
    @After
    public void stopHost() throws Exception {
        FirebaseApp.clearInstancesForTest();
        Glide.tearDown();
        // The static flag is set back to false through reflection so it does not carry into the
        // next test.
        Field tagUsed = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
        tagUsed.setAccessible(true);
        tagUsed.set(null, false);
    }

    /** Runs the main thread's due work until the condition holds (10 s at most). */
    public static boolean waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling runs posted main-thread work such as response callbacks; the 20 ms sleep
            // gives background threads time before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        return false;
    }
}
