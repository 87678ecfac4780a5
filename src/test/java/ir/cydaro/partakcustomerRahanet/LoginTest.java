/*
 * Covers both login screens: the launcher entries and form icons, a successful login and what it
 * stores, and failures from a wrong password or a stopped server. It also covers the update offer
 * when the server reports a newer version, and the forgotten-password screen. Logins go through
 * CrmTestCase's login helper, or by typing into a built activity and clicking, then waiting on
 * toasts, dialogs or started activities. Tests that stop the server set server to null, so the
 * next test's startServer builds a new one.
 */
package ir.cydaro.partakcustomerRahanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import ir.cydaro.partakcustomerGolestan.menu.ForgetPassword;
import ir.cydaro.partakcustomerGolestan.ws.rest.Pofak;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends CrmTestCase {

    @Test
    public void rahanetLauncherOpensLoginFormWithFontAndIcons() throws Exception {
        // The manifest must declare both login classes as launcher entries, so querying the MAIN
        // and LAUNCHER intent must return each of them.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> launchers = new ArrayList<String>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0)) {
            launchers.add(info.activityInfo.name);
        }
        assertTrue(launchers.contains(LoginActivity.class.getName()));
        assertTrue(launchers.contains(ir.cydaro.partakcustomerGolestan.LoginActivity.class.getName()));

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView ivUser = (TextView) login.findViewById(R.id.ivUser);
        // The icons are single characters shown as text. The typeface checks below confirm that a
        // font was applied to the icon label and to the button.
        assertEquals("\uf007", ivUser.getText().toString());
        assertEquals("\uf084", ((TextView) login.findViewById(R.id.ivPassword)).getText().toString());
        assertNotNull(ivUser.getTypeface());
        assertNotNull(((TextView) login.findViewById(R.id.btnLogin)).getTypeface());
    }

    @Test
    public void rahanetLoginKeepsTokenAndSavesCustomerInfo() throws Exception {
        Activity dashboard = login(LoginActivity.class, "ali", "ali-1234");

        assertTrue(dashboard instanceof DashboardActivity);
        // After a successful login, Pofak.lina holds a 36-character value. startServer clears it
        // before each test, so this value comes from this login.
        assertEquals(36, Pofak.lina.length());
        SharedPreferences customerInfo = dashboard.getSharedPreferences("CustomerInfo", Context.MODE_PRIVATE);
        assertEquals("ali", customerInfo.getString("crmuser", ""));
        assertEquals("علی رضایی", customerInfo.getString("fullName", ""));
        assertEquals("02188776655", customerInfo.getString("tel", ""));
        // The remaining credit is kept as the server's decimal text. The dashboard test reads 75
        // percent from it against the total of 10000.
        assertEquals("7500.5", customerInfo.getString("remainCredit", ""));
        assertEquals("10000", customerInfo.getString("totalCredit", ""));
        assertEquals("net-ali", customerInfo.getString("netPassword", ""));
        assertTrue(customerInfo.getBoolean("online", false));
    }

    @Test
    public void golestanLoginOpensDabcoDashboard() throws Exception {
        Activity dashboard = login(ir.cydaro.partakcustomerGolestan.LoginActivity.class, "sara", "sara-5678");

        // The login class of the partakcustomerGolestan package leads to the dashboard of the
        // partakcustomerDabco package, yet both write the same CustomerInfo preferences.
        assertTrue(dashboard instanceof ir.cydaro.partakcustomerDabco.DashboardActivity);
        assertEquals("سارا احمدی", dashboard.getSharedPreferences("CustomerInfo", Context.MODE_PRIVATE).getString("fullName", ""));
    }

    @Test
    public void wrongPasswordShowsServerMessageOnBothLogins() throws Exception {
        // Both login classes share the form ids, so one loop drives each of them with the same
        // typed values.
        for (Class<? extends Activity> loginClass : loginClasses()) {
            Activity login = Robolectric.buildActivity(loginClass).setup().get();
            type(login, R.id.etUsername, "ali");
            type(login, R.id.etPassword, "wrong");
            click(login, R.id.btnLogin);

            assertToast("نام کاربری و یا کلمه عبور اشتباه است!");
            assertNull(shadowOf(login).getNextStartedActivity());
            // lina stays null because startServer cleared it and the refused login did not set it.
            assertNull(Pofak.lina);
        }
    }

    @Test
    public void noReplyShowsAnErrorOnBothLogins() throws Exception {
        // With the server stopped, the same toast as for a wrong password is expected. Setting
        // server to null makes the next test's startServer create a new server and trust it again.
        server.stop();
        server = null;
        for (Class<? extends Activity> loginClass : loginClasses()) {
            Activity login = Robolectric.buildActivity(loginClass).setup().get();
            type(login, R.id.etUsername, "ali");
            type(login, R.id.etPassword, "ali-1234");
            click(login, R.id.btnLogin);

            assertToast("نام کاربری و یا کلمه عبور اشتباه است!");
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }

    @Test
    public void newVersionOffersDownloadAndRefusesUnsignedFile() throws Exception {
        // A copy of the data file with only the version raised to 5.0.1 makes the server report a
        // newer release than the app's 5.0.0, which leads to the update dialog at login. The copy
        // is deleted right after reset is given it.
        File newer = File.createTempFile("crm-data", ".json");
        Files.write(newer.toPath(), new String(Files.readAllBytes(DATA.toPath()), "UTF-8")
                .replace("\"version\": \"5.0.0\"", "\"version\": \"5.0.1\"").getBytes("UTF-8"));
        server.reset(newer);
        newer.delete();

        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etUsername, "ali");
        type(login, R.id.etPassword, "ali-1234");
        click(login, R.id.btnLogin);
        // The latest dialog is only taken once it holds btn_download, so that a dialog without
        // that button is not taken for the update offer.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_download) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_download).performClick();

        NotificationManager notifications = (NotificationManager) login.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download posts exactly one notification, yet the fetched file is refused. The test
        // expects an error toast, no partakApp.apk in the files folder, and no activity started.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertToast("خطا در ارتباط با سرور!");
        assertFalse(new File(login.getFilesDir(), "partakApp.apk").exists());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgetPasswordSendsToKnownMobileAndReturnsToGolestanLogin() throws Exception {
        Activity golestanLogin = Robolectric.buildActivity(ir.cydaro.partakcustomerGolestan.LoginActivity.class)
                .setup().get();
        // Each login's button leads to the same ForgetPassword class. The screen opened from the
        // other login class is the one used for the rest of the test.
        click(golestanLogin, R.id.btn_forget_password);
        assertTrue(open(shadowOf(golestanLogin).getNextStartedActivity()) instanceof ForgetPassword);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_forget_password);
        Activity forget = open(shadowOf(login).getNextStartedActivity());
        assertTrue(forget instanceof ForgetPassword);

        type(forget, R.id.et_mobile, "09000000000");
        click(forget, R.id.btn_send_password);
        // An unknown mobile number gives an error toast and keeps the screen open.
        assertToast("این شماره همراه برای هیچ مشترکی ثبت نشده است.");
        assertFalse(forget.isFinishing());

        type(forget, R.id.et_mobile, "09121234567");
        click(forget, R.id.btn_send_password);
        assertToast("کلمه عبور پنل به شماره 09121234567 پیامک شد.");
        // A known number sends the password, then the screen starts the partakcustomerGolestan
        // login and finishes, even though it was opened from the other login class.
        assertTrue(open(nextStarted(forget)) instanceof ir.cydaro.partakcustomerGolestan.LoginActivity);
        assertTrue(forget.isFinishing());
    }

    /**
     * The two login classes that the failure tests loop over, in a fixed order.
     */
    private static List<Class<? extends Activity>> loginClasses() {
        List<Class<? extends Activity>> classes = new ArrayList<Class<? extends Activity>>();
        classes.add(LoginActivity.class);
        classes.add(ir.cydaro.partakcustomerGolestan.LoginActivity.class);
        return classes;
    }
}
