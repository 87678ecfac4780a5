package ir.cydaro.partakcustomerRahanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import crm.CrmServer;
import ir.cydaro.partakcustomerGolestan.ws.rest.Pofak;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app against the CRM stand-in of stubs/, started once on the port that the app's hosts
 * point at (pom.xml) and loaded afresh from its data file before each test.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS serves the HTTPS links, on Arm and x86 alike
public abstract class CrmTestCase {

    protected static final File DATA = new File("stubs/crm/crm-data.json");
    protected static CrmServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new CrmServer(Integer.getInteger("crm.port"), DATA);
            // the payment and update links are HTTPS: trust the stand-in's own certificate
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream keyFile = new FileInputStream("stubs/crm/crm-tls.p12")) {
                keys.load(keyFile, "crm-stand-in".toCharArray());
            }
            TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
            trust.init(keys);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, trust.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        }
        server.reset(DATA);
        Pofak.lina = null;
    }

    /** Starts the activity that the manifest gives the intent's action, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertTrue("no activity for " + intent.getAction(), info != null);
        Class<T> activityClass = (Class<T>) Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    protected static <T extends Activity> T open(String action) throws Exception {
        return open(new Intent(action));
    }

    /** Runs the main looper until the condition holds; AsyncTasks work on other threads. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The next activity that the given one starts. */
    protected static Intent nextStarted(final Activity activity) throws Exception {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String nextToast() throws Exception {
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Logs in on the given login screen and returns the dashboard that it opens. */
    protected static <T extends Activity> T login(Class<? extends Activity> loginClass, String user,
            String pass) throws Exception {
        Activity login = Robolectric.buildActivity(loginClass).setup().get();
        type(login, R.id.etUsername, user);
        type(login, R.id.etPassword, pass);
        click(login, R.id.btnLogin);
        return open(nextStarted(login));
    }

    protected static Activity rahanetDashboard() throws Exception {
        return login(LoginActivity.class, "ali", "ali-1234");
    }

    protected static Activity dabcoDashboard() throws Exception {
        return login(ir.cydaro.partakcustomerGolestan.LoginActivity.class, "sara", "sara-5678");
    }

    /** The rows of a screen's list. */
    protected static List<String> rows(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps row position of a list, as a finger would. */
    protected static void tapRow(ListView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        View row = list.getAdapter().getView(position, null, list);
        assertTrue(list.performItemClick(row, position, list.getAdapter().getItemId(position)));
    }

    protected static void assertToast(String expected) throws Exception {
        assertEquals(expected, nextToast());
    }
}
