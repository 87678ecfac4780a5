/*
 * Checks what the two dashboards draw after a login against the CRM server, and how the satellite
 * menu and the drawer react to a tap. Each test logs in through a helper of CrmTestCase, then
 * reads labels, the arc and the drawer list. The arc's text is inspected by drawing the arc onto a
 * recording canvas with drawnText. The satellite test advances the main looper by hand so that the
 * drawer's closing animation can finish before its state is read.
 */
package ir.cydaro.partakcustomerRahanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ir.cydaro.partakcustomerRahanet.util.ArcProgress;
import ir.cydaro.partakcustomerRahanet.util.satlliteMenu.SatelliteMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadow.api.Shadow;

public class DashboardTest extends CrmTestCase {

    @Test
    public void rahanetDashboardShowsAccountArcAndDrawer() throws Exception {
        Activity dashboard = rahanetDashboard();

        assertEquals("علی رضایی", text(dashboard, R.id.lbl_fullName));
        assertEquals("02188776655", text(dashboard, R.id.lbl_username));
        assertEquals("سرویس ۱۶ مگابیت یک ماهه", text(dashboard, R.id.lbl_service));
        ArcProgress arc = (ArcProgress) dashboard.findViewById(R.id.arc_progress);
        // The login saved a remaining credit of 7500.5 out of a total of 10000, so the arc shows
        // 75 percent and its drawn label drops the fraction, giving 7500.
        assertEquals(75, arc.getProgress());
        assertTrue(drawnText(arc).containsAll(Arrays.asList("7500 مگابایت", "24 روز")));

        ListView navList = (ListView) dashboard.findViewById(R.id.navList);
        // Eleven rows cover positions 0 to 10. The exit item is the last one, at 10, and the
        // account's full name is also found inside the list.
        assertEquals(11, navList.getAdapter().getCount());
        assertEquals("علی رضایی", text(navList, R.id.tv_user_fullname));
        TextView status = (TextView) navList.findViewById(R.id.tv_user_status);
        // The status label's colour differs per account: d_success here, and white on the other
        // account's dashboard below.
        assertEquals(dashboard.getResources().getColor(R.color.d_success), status.getCurrentTextColor());
        assertEquals("خروج", navList.getAdapter().getItem(10));
    }

    @Test
    public void dabcoDashboardShowsAccountOfGolestanLogin() throws Exception {
        Activity dashboard = dabcoDashboard();

        assertEquals("سارا احمدی", text(dashboard, R.id.lbl_fullName));
        assertEquals("01732223344", text(dashboard, R.id.lbl_username));
        ArcProgress arc = (ArcProgress) dashboard.findViewById(R.id.arc_progress);
        assertEquals(25, arc.getProgress());
        assertTrue(drawnText(arc).containsAll(Arrays.asList("2048 مگابایت", "9 روز")));
        ListView navList = (ListView) dashboard.findViewById(R.id.navList);
        assertEquals(11, navList.getAdapter().getCount());
        TextView status = (TextView) navList.findViewById(R.id.tv_user_status);
        assertEquals(dashboard.getResources().getColor(R.color.white), status.getCurrentTextColor());
    }

    @Test
    public void satelliteMenuOpensOnTapAndClosesTheDrawer() throws Exception {
        Activity dashboard = rahanetDashboard();
        SatelliteMenu menu = (SatelliteMenu) dashboard.findViewById(R.id.menu);
        DrawerLayout drawer = (DrawerLayout) dashboard.findViewById(R.id.drawer_layout);
        View item = find(menu, dashboard.getString(R.string.ic_1));
        // Before the first tap the menu's items are hidden. The drawer is opened without animation
        // so that the test can see the tap close it.
        assertEquals(View.GONE, item.getVisibility());
        drawer.openDrawer(Gravity.RIGHT, false);

        find(menu, dashboard.getString(R.string.txt_buy)).performClick();

        assertEquals(View.VISIBLE, item.getVisibility());
        assertEquals(View.VISIBLE, find(menu, dashboard.getString(R.string.ic_3)).getVisibility());
        // the drawer slides closed: let the time of its animation pass
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll moves the drawer on by the time that has passed, and the idle after it
        // runs whatever that posts, before the open state is read.
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        // A second tap on the same child toggles the items back to hidden.
        find(menu, dashboard.getString(R.string.txt_buy)).performClick();
        assertEquals(View.GONE, item.getVisibility());
    }

    /**
     * Unlike the inherited text, this looks the id up under any view, here the rows of the drawer
     * list.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The child of the menu that shows the given text. */
    static View find(ViewGroup menu, String text) {
        // Every child is cast to TextView, so a child of another type ends the search with a
        // ClassCastException. When no child matches, the AssertionError fails the test.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(text)) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError("no " + text);
    }

    private static List<String> drawnText(View view) {
        // The view needs a size before draw. It is laid out at 400 by 400, and the bitmap uses the
        // same size.
        view.layout(0, 0, 400, 400);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Robolectric's ShadowCanvas records each drawText call, and the calls are read back in
        // order as the list of drawn strings.
        ShadowCanvas shadow = Shadow.extract(canvas);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }
}
