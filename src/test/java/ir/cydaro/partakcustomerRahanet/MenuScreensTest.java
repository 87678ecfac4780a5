/*
 * Opens each drawer item and action bar icon from a logged-in dashboard and checks the screen it
 * starts and the data it shows from the CRM server. It also checks how each screen handles empty
 * input, a refused session value and a stopped server. item taps a drawer row, waits for the
 * dashboard to start an activity and opens it by its intent; icon clicks a view of the action
 * bar's custom view and opens the intent at once. Because startServer reloads the data file before
 * each test, ticket numbers and the one-time activation of the reserved service start afresh in
 * every test.
 */
package ir.cydaro.partakcustomerRahanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.cydaro.partakcustomerGolestan.ws.WebServiceEngine;
import ir.cydaro.partakcustomerGolestan.ws.rest.Pofak;
import ir.cydaro.partakcustomerRahanet.menu.Aboutus;
import ir.cydaro.partakcustomerRahanet.menu.ActiveReservedService;
import ir.cydaro.partakcustomerRahanet.menu.ChangeNetPassword;
import ir.cydaro.partakcustomerRahanet.menu.MessageInbox;
import ir.cydaro.partakcustomerRahanet.menu.NotificationInbox;
import ir.cydaro.partakcustomerRahanet.menu.RemainDayCredit;
import ir.cydaro.partakcustomerRahanet.menu.ReportUserUsage;
import ir.cydaro.partakcustomerRahanet.menu.SendTicket;
import ir.cydaro.partakcustomerRahanet.menu.ServiceHistory;
import ir.cydaro.partakcustomerRahanet.menu.Setting;
import ir.cydaro.partakcustomerRahanet.view.ViewBillingHistory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's ten items and the action bar's two icons, from the dashboards. */
public class MenuScreensTest extends CrmTestCase {

    @Test
    public void accountItemShowsWhatLoginSaved() throws Exception {
        // Position 1 lists the fields saved at login as label and value rows. Only the presence of
        // these rows is checked, not their order.
        Activity screen = item(rahanetDashboard(), 1);

        assertTrue(screen instanceof RemainDayCredit);
        List<String> rows = rows(screen);
        assertTrue(rows.containsAll(Arrays.asList("نام مشترک: علی رضایی", "نوع سرویس: ADSL",
                "ودیعه: 500000", "تاریخ انقضا: 1405/10/20", "کلمه عبور اینترنت: net-ali",
                "مدت سرویس (روز): 30", "روزهای باقیمانده: 24")));
        assertEquals("اطلاعات حساب کاربری", pageTitle(screen));
    }

    @Test
    public void changeNetPasswordNeedsBothFieldsAndTheRightOldPassword() throws Exception {
        Activity screen = item(rahanetDashboard(), 2);
        assertTrue(screen instanceof ChangeNetPassword);

        type(screen, R.id.et_old_password, "net-ali");
        // The count of shown dialogs is taken before the click. An unchanged count after it means
        // the empty new password stopped the screen before any call was made.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(screen, R.id.btn_change_password);
        assertToast("کلمه عبور فعلی و جدید را وارد کنید!");
        assertEquals("no call was made", dialogs, ShadowDialog.getShownDialogs().size());

        // With both fields filled but a wrong old password, the input reaches the server check,
        // which answers with its own message.
        type(screen, R.id.et_old_password, "wrong");
        type(screen, R.id.et_new_password, "net-new");
        click(screen, R.id.btn_change_password);
        assertToast("کلمه عبور فعلی اشتباه است.");

        type(screen, R.id.et_old_password, "net-ali");
        click(screen, R.id.btn_change_password);
        assertToast("کلمه عبور اینترنت تغییر کرد.");
        // A fresh WebServiceEngine reads the customer info back from the server, which proves the
        // new password was stored there and not only on the screen.
        assertEquals("net-new", new WebServiceEngine().getCustomerInfo().getJSONObject("result")
                .getJSONObject("accounting").getString("netPass"));
    }

    @Test
    public void usageItemShowsPersianDatesAndScaledBars() throws Exception {
        Activity screen = item(rahanetDashboard(), 3);
        assertTrue(screen instanceof ReportUserUsage);

        ListView list = (ListView) screen.findViewById(R.id.list);
        // These are seven days of usage in megabytes. Every bar's maximum is 512, the largest of
        // them, so the day of 512 fills its bar and the day of 0 shows it empty.
        int[] usage = { 95, 120, 340, 90, 0, 512, 260 };
        assertEquals(usage.length, list.getAdapter().getCount());
        for (int i = 0; i < usage.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each date must read as a four-digit year starting with 14, followed by a two-digit
            // month and a two-digit day.
            assertTrue(((TextView) row.findViewById(R.id.txt_date)).getText().toString()
                    .matches("14\\d\\d/\\d\\d/\\d\\d"));
            ProgressBar bar = (ProgressBar) row.findViewById(R.id.progress_usage);
            assertEquals(512, bar.getMax());
            assertEquals(usage[i], bar.getProgress());
            assertEquals(usage[i] + " مگابایت", ((TextView) row.findViewById(R.id.txt_usage)).getText().toString());
        }
    }

    @Test
    public void historyAndInboxItemsListWhatTheServerHolds() throws Exception {
        Activity dashboard = rahanetDashboard();
        Activity history = item(dashboard, 4);
        assertTrue(history instanceof ServiceHistory);
        // Each history row joins the service name and a date with a newline, in the order the
        // server lists them.
        assertEquals(Arrays.asList("سرویس ۱۶ مگابیت یک ماهه\n2026-10-20", "ترافیک ۱۰ گیگابایت\n2026-11-05"),
                rows(history));

        Activity inbox = item(dashboard, 6);
        assertTrue(inbox instanceof MessageInbox);
        // Only the second message row is checked. The notification inbox below has no rows and
        // shows txt_empty instead.
        assertEquals("2026-12-01\nسرویس شما تا ۲۴ روز دیگر فعال است.", rows(inbox).get(1));

        Activity notifications = item(dashboard, 7);
        assertTrue(notifications instanceof NotificationInbox);
        assertTrue(rows(notifications).isEmpty());
        assertEquals(View.VISIBLE, notifications.findViewById(R.id.txt_empty).getVisibility());
    }

    @Test
    public void billingItemShowsTotalsAsCurrency() throws Exception {
        Activity screen = item(rahanetDashboard(), 5);

        assertTrue(screen instanceof ViewBillingHistory);
        assertEquals("علی رضایی", text(screen, R.id.txt_customer_name));
        // Amounts are formatted with thousands separators and a currency word. The remainder,
        // 2,300,000, equals the 8,000,000 paid minus the 5,700,000 of sales.
        assertEquals("8,000,000 ریال", text(screen, R.id.txt_total_pay));
        assertEquals("5,700,000 ریال", text(screen, R.id.txt_total_sales));
        assertEquals("2,300,000 ریال", text(screen, R.id.txt_remained_credit));
    }

    @Test
    public void refusedCallOpensTheScreenWithTheServerMessage() throws Exception {
        Activity dashboard = rahanetDashboard();
        // Overwriting lina after login makes the server refuse the next calls. Each of these
        // screens still opens, hides layer_content and shows the server's message in tv_message.
        Pofak.lina = "expired";
        for (int position : new int[] { 3, 4, 5, 6, 9 }) {
            Activity screen = item(dashboard, position);
            assertEquals("ابتدا وارد پنل شوید.", text(screen, R.id.tv_message));
            assertEquals(View.GONE, screen.findViewById(R.id.layer_content).getVisibility());
        }
    }

    @Test
    public void noReplyShowsTheConnectionErrorAndOpensNothing() throws Exception {
        Activity dashboard = rahanetDashboard();
        // The ticket screen is opened while the server still answers, so that its send can be
        // tried after the stop.
        Activity ticket = item(dashboard, 8);
        server.stop();
        server = null;

        // Tapping the history row now fails before any screen starts, unlike the refused case,
        // where the screen opens with a message.
        tapRow((ListView) dashboard.findViewById(R.id.navList), 4);
        assertToast("خطا در ارتباط با سرور!");
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        type(ticket, R.id.et_subject, "قطعی");
        type(ticket, R.id.et_body, "اینترنت قطع است");
        click(ticket, R.id.btn_send_ticket);
        assertToast("خطا در ارتباط با سرور!");
    }

    @Test
    public void sendTicketNeedsSubjectAndBody() throws Exception {
        Activity screen = item(rahanetDashboard(), 8);
        assertTrue(screen instanceof SendTicket);

        // With only the body filled, the screen refuses before sending.
        type(screen, R.id.et_body, "اینترنت قطع است");
        click(screen, R.id.btn_send_ticket);
        assertToast("موضوع و متن تیکت را وارد کنید!");

        type(screen, R.id.et_subject, "قطعی");
        click(screen, R.id.btn_send_ticket);
        // Each send with the same text makes a new ticket, numbered 1 and then 2, because the data
        // was reloaded before this test.
        assertToast("تیکت شماره 1 ثبت شد.");
        click(screen, R.id.btn_send_ticket);
        assertToast("تیکت شماره 2 ثبت شد.");
    }

    @Test
    public void reservedServiceIsShownAndActivatedOnce() throws Exception {
        Activity dashboard = rahanetDashboard();
        Activity screen = item(dashboard, 9);
        assertTrue(screen instanceof ActiveReservedService);
        assertEquals("سرویس: سرویس ۸ مگابیت سه ماهه\nحجم: 240000 مگابایت\nمدت: 90 روز",
                text(screen, R.id.txt_service_info));

        // Activation uses up the reserved service, so opening item 9 again asks the server afresh
        // and now gets its empty message.
        click(screen, R.id.btn_active_service);
        assertToast("سرویس سرویس ۸ مگابیت سه ماهه فعال شد.");

        assertEquals("سرویس رزروی ندارید.", text(item(dashboard, 9), R.id.tv_message));
    }

    @Test
    public void exitDialogOpensAndCancelClosesIt() throws Exception {
        Activity dashboard = rahanetDashboard();
        // Position 10 is the exit item. It shows a dialog at once instead of starting a screen, so
        // the dialog is read without waiting.
        tapRow((ListView) dashboard.findViewById(R.id.navList), 10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_exit_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancelling closes the dialog and leaves the dashboard running.
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void settingSavePasswordKeepsItFromTheNextLoginOnAndFillsTheForm() throws Exception {
        Activity dashboard = rahanetDashboard();
        // Right after a login, no password is saved yet.
        assertEquals("", dashboard.getSharedPreferences("CustomerInfo", Context.MODE_PRIVATE).getString("crmpass", ""));
        Activity setting = icon(dashboard, R.id.ico_setting);
        assertTrue(setting instanceof Setting);

        ((CheckBox) setting.findViewById(R.id.chk_save_password)).performClick();
        // The checkbox only takes effect from the next login on, so this second login, with the
        // other account, is the one whose password gets saved.
        dabcoDashboard();

        for (Class<? extends Activity> loginClass : Arrays.asList(LoginActivity.class,
                ir.cydaro.partakcustomerGolestan.LoginActivity.class)) {
            Activity login = Robolectric.buildActivity(loginClass).setup().get();
            assertEquals("sara", ((EditText) login.findViewById(R.id.etUsername)).getText().toString());
            assertEquals("sara-5678", ((EditText) login.findViewById(R.id.etPassword)).getText().toString());
        }
    }

    @Test
    public void aboutIconShowsNameAndVersion() throws Exception {
        Activity dashboard = rahanetDashboard();
        Activity about = icon(dashboard, R.id.ico_aboutus);

        assertTrue(about instanceof Aboutus);
        assertEquals("پارتاک", text(about, R.id.txt_app_name));
        // The shown version matches the version in the data file, which the update test raises to
        // bring up its dialog.
        assertEquals("نسخه 5.0.0", text(about, R.id.txt_version));
    }

    @Test
    public void dabcoDashboardOpensTheSameScreensByItsOwnActions() throws Exception {
        Activity dashboard = dabcoDashboard();
        Class<?>[] screens = { RemainDayCredit.class, ChangeNetPassword.class, ReportUserUsage.class,
                ServiceHistory.class, ViewBillingHistory.class, MessageInbox.class,
                NotificationInbox.class, SendTicket.class, ActiveReservedService.class };
        // The other dashboard starts its own actions, yet positions 1 to 9 resolve to the same
        // screen classes through the manifest.
        for (int position = 1; position <= screens.length; position++) {
            assertEquals(screens[position - 1], item(dashboard, position).getClass());
        }
        // The first account row starts with an 11-character label and separator, "نام مشترک: ", so
        // substring(11) leaves just the name.
        assertEquals("سارا احمدی", rows(item(dashboard, 1)).get(0).substring(11));
        assertTrue(icon(dashboard, R.id.ico_aboutus) instanceof Aboutus);
        assertTrue(icon(dashboard, R.id.ico_setting) instanceof Setting);
    }

    /** Taps the drawer's item at position (1 to 10) and opens the screen it starts. */
    private static Activity item(Activity dashboard, int position) throws Exception {
        // tapRow lays the list out and clicks the row. The dashboard may call the server first, so
        // nextStarted waits, and open resolves the intent's action through the manifest.
        tapRow((ListView) dashboard.findViewById(R.id.navList), position);
        Intent intent = nextStarted(dashboard);
        return open(intent);
    }

    /** Taps an icon of the action bar and opens the screen it starts. */
    private static Activity icon(Activity dashboard, int id) throws Exception {
        // Unlike item, icon makes no wait: the icon's click must start its screen at once, or
        // getNextStartedActivity returns null and the test fails.
        actionBarView(dashboard).findViewById(id).performClick();
        return open(shadowOf(dashboard).getNextStartedActivity());
    }

    private static View actionBarView(Activity activity) {
        // The dashboard and its screens use an AppCompat action bar with a custom view, which
        // holds the icons and the page_status title.
        return ((AppCompatActivity) activity).getSupportActionBar().getCustomView();
    }

    private static String pageTitle(Activity screen) {
        return ((TextView) actionBarView(screen).findViewById(R.id.page_status)).getText().toString();
    }
}
