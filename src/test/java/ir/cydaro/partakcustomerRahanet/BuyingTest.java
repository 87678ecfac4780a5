/*
 * Drives the buying flow through Robolectric on top of CrmTestCase: the dashboard's satellite menu
 * opens a list, a row opens its pre-invoice, Pay opens the payment page, and leaving the page
 * toasts the payment result. The helpers satellite, pay and row each tap something and then open
 * the activity started next, so each test reads as a chain of screens. The expected rows, prices
 * and order ids are what the server fixture returns, and server.markPaid changes what the
 * payment-result call reports.
 */
package ir.cydaro.partakcustomerRahanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import ir.cydaro.partakcustomerGolestan.ws.rest.Pofak;
import ir.cydaro.partakcustomerRahanet.menu.ByService;
import ir.cydaro.partakcustomerRahanet.menu.ByTraffic;
import ir.cydaro.partakcustomerRahanet.util.satlliteMenu.SatelliteMenu;
import ir.cydaro.partakcustomerRahanet.view.ViewServiceFactor;
import ir.cydaro.partakcustomerRahanet.view.ViewTrafficFactor;
import ir.cydaro.partakcustomerRahanet.view.WebViewActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The satellite menu's lists, their pre-invoices, the payment page and its result. */
public class BuyingTest extends CrmTestCase {

    @Test
    public void serviceItemListsServicesAndShowsTheServerPreInvoice() throws Exception {
        // ic_1 is the item that opens the services list.
        Activity list = satellite(rahanetDashboard(), R.string.ic_1);
        assertTrue(list instanceof ByService);
        // Each row is the name, a line break, then the price with thousands separators and the
        // rial unit, as ByTraffic builds it.
        assertEquals(Arrays.asList("سرویس ۱۶ مگابیت یک ماهه\n4,500,000 ریال", "سرویس ۸ مگابیت سه ماهه\n9,800,000 ریال"),
                rows(list));

        Activity factor = row(list, 0);

        assertTrue(factor instanceof ViewServiceFactor);
        assertEquals("شناسه پرداخت: 5001", text(factor, R.id.tv_order_id));
        assertEquals("سرویس ۱۶ مگابیت یک ماهه", text(factor, R.id.txt_service_name));
        assertEquals("4,500,000 ریال", text(factor, R.id.txt_price));
        assertEquals("250,000 ریال", text(factor, R.id.txt_abonman));
        assertEquals("427,500 ریال", text(factor, R.id.txt_tax));
        // The figures satisfy 4,500,000 + 250,000 + 427,500 = 5,177,500, and 427,500 is 9% of
        // 4,750,000 (price plus abonman).
        assertEquals("5,177,500 ریال", text(factor, R.id.txt_pay_price));
    }

    @Test
    public void trafficItemsListTheirKindAndShowTrafficPreInvoice() throws Exception {
        Activity dashboard = rahanetDashboard();
        // ic_3 opens the time-traffic list, which has one offer; ic_2 below opens the plain
        // traffic list, which has two.
        Activity timeTraffic = satellite(dashboard, R.string.ic_3);
        assertTrue(timeTraffic instanceof ByTraffic);
        assertEquals(Arrays.asList("ترافیک شبانه ۲۰ گیگابایت\n900,000 ریال"), rows(timeTraffic));

        Activity traffic = satellite(dashboard, R.string.ic_2);
        assertEquals(2, rows(traffic).size());
        Activity factor = row(traffic, 0);

        assertTrue(factor instanceof ViewTrafficFactor);
        assertEquals("ترافیک ۱۰ گیگابایت", text(factor, R.id.txt_service_name));
        assertEquals("108,000 ریال", text(factor, R.id.txt_tax));
        // Here 108,000 is 9% of 1,200,000, and 1,200,000 + 108,000 = 1,308,000.
        assertEquals("1,308,000 ریال", text(factor, R.id.txt_pay_price));
    }

    @Test
    public void payOpensThePaymentPageAndLeavingItShowsUnpaid() throws Exception {
        // The order string is the query that the payment link must end with, and pay asserts it.
        Activity page = pay(row(satellite(rahanetDashboard(), R.string.ic_1), 0), "orderid=5001&customerid=1001");

        // Back starts the payment-result call. The order is still unpaid on the server, so the
        // unpaid message is expected and the page then finishes.
        page.onBackPressed();
        assertToast("سفارش 5001 پرداخت نشده است.");
        assertTrue(page.isFinishing());
    }

    @Test
    public void paidOrderShowsPaidWhenThePageIsLeft() throws Exception {
        Activity page = pay(row(satellite(rahanetDashboard(), R.string.ic_2), 1), "orderid=5001&customerid=1001");
        // The order is marked paid after the page opens and before it is left, so the result call
        // sees it as paid.
        server.markPaid("5001");

        page.onBackPressed();

        assertToast("سفارش 5001 با موفقیت پرداخت شد.");
    }

    @Test
    public void refusedListOpensWithTheServerMessage() throws Exception {
        Activity dashboard = rahanetDashboard();
        // Changing the token after login makes the server refuse the list request. The list screen
        // then opens with the server's message in tv_message instead of rows.
        Pofak.lina = "expired";

        Activity list = satellite(dashboard, R.string.ic_1);

        assertEquals("ابتدا وارد پنل شوید.", text(list, R.id.tv_message));
    }

    @Test
    public void dabcoSatelliteMenuOpensTheSameListsWithGolestanPreInvoices() throws Exception {
        // This dashboard's actions make getFactorPackage pick the other view package, which the
        // class checks below confirm.
        Activity dashboard = dabcoDashboard();

        assertTrue(satellite(dashboard, R.string.ic_1) instanceof ByService);
        assertEquals(1, rows(satellite(dashboard, R.string.ic_3)).size());
        assertTrue(row(satellite(dashboard, R.string.ic_1), 0)
                instanceof ir.cydaro.partakcustomerGolestan.view.ViewServiceFactor);
        Activity factor = row(satellite(dashboard, R.string.ic_2), 0);
        assertTrue(factor instanceof ir.cydaro.partakcustomerGolestan.view.ViewTrafficFactor);
        assertEquals("1,308,000 ریال", text(factor, R.id.txt_pay_price));
        // pay itself asserts the page and its link, here with the second order and customer ids.
        pay(factor, "orderid=5002&customerid=1002");
    }

    @Test
    public void payOnAnUnreadablePreInvoiceTellsTheUserAndOpensNothing() throws Exception {
        // "-" is not valid JSON for either key, so each pre-invoice screen opens with details it
        // cannot read.
        Intent intent = new Intent().putExtra("factorServiceDetails", "-").putExtra("factorTrafficDetails", "-");
        for (Class<? extends Activity> factorClass : Arrays.asList(ViewServiceFactor.class, ViewTrafficFactor.class,
                ir.cydaro.partakcustomerGolestan.view.ViewServiceFactor.class,
                ir.cydaro.partakcustomerGolestan.view.ViewTrafficFactor.class)) {
            // setup runs the activity through create, start and resume before the click.
            Activity factor = Robolectric.buildActivity(factorClass, intent).setup().get();
            click(factor, R.id.btn_pay_factor);
            assertToast("اطلاعات پیش فاکتور ناقص است!");
            // A null result means the click started no activity.
            assertNull(shadowOf(factor).getNextStartedActivity());
        }
    }

    /** Opens the satellite menu, taps the item that shows the text and opens its screen. */
    private static Activity satellite(Activity dashboard, int text) throws Exception {
        SatelliteMenu menu = (SatelliteMenu) dashboard.findViewById(R.id.menu);
        // The first tap is on the button showing txt_buy and the second on the item itself. Both
        // are found by their visible text, so changing a string changes which button is tapped.
        DashboardTest.find(menu, dashboard.getString(R.string.txt_buy)).performClick();
        DashboardTest.find(menu, dashboard.getString(text)).performClick();
        // The item click makes the dashboard start the list, and open turns that started intent
        // into a running activity.
        return open(nextStarted(dashboard));
    }

    /** Taps Pay and opens the payment page, which must load the order's link. */
    private static Activity pay(Activity factor, String order) throws Exception {
        click(factor, R.id.btn_pay_factor);
        Activity page = open(shadowOf(factor).getNextStartedActivity());
        assertTrue(page instanceof WebViewActivity);
        // The link is built from the crm.port system property, so the server fixture must listen
        // on that port.
        assertEquals("https://127.0.0.1:" + System.getProperty("crm.port") + "/beginpayment.php?androidpayment=1&" + order,
                shadowOf((WebView) page.findViewById(R.id.layer_content)).getLastLoadedUrl());
        return page;
    }

    private static Activity row(Activity list, int position) throws Exception {
        // The row click starts FactorCall, so the next started activity is the pre-invoice
        // returned by the server.
        tapRow((ListView) list.findViewById(R.id.list), position);
        return open(nextStarted(list));
    }
}
