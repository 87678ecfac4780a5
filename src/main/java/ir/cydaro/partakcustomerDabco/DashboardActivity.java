/*
 * Shows a customer dashboard. It fills the name, phone, service and a circular credit gauge from
 * the "CustomerInfo" shared preferences, then builds a right-side navigation drawer, a satellite
 * action menu and a custom action bar. Taps either start another screen by intent action string or
 * go through callWebService, which runs one of eight AsyncTask inner classes. Each task shows a
 * progress dialog and fetches JSON from WebServiceEngine off the main thread into the shared
 * resultJSON field. It then starts a screen with either the payload or the server's "msg" text.
 * onCreate must run initialize before setupDrawer and addDrawerItems, because those use the drawer
 * views that initialize looks up.
 */
package ir.cydaro.partakcustomerDabco;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.cydaro.partakcustomerRahanet.adaptors.MenuArrayAdapter;
import ir.cydaro.partakcustomerRahanet.util.ArcProgress;
import ir.cydaro.partakcustomerRahanet.util.satlliteMenu.SatelliteMenu;
import ir.cydaro.partakcustomerRahanet.util.satlliteMenu.SatelliteMenuItem;
import ir.cydaro.partakcustomerDabco.ws.WebServiceEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for two things: drawer row taps (onItemClick) and view clicks
 * (onClick). The clicks come from the two action-bar icons and the two exit-dialog buttons.
 */
public class DashboardActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Captured in onCreate before the drawer can open, so onDrawerClosed can put the original
     * title back after onDrawerOpened replaced it.
     */
    private String mActivityTitle;
    private ListView mDrawerList;
    /**
     * Set in generateActionbar; the drawer toggle callbacks in setupDrawer change its title on
     * open and close.
     */
    private ActionBar mActionBar;
    /**
     * Written by each web-service task in doInBackground and read back in that task's
     * onPostExecute, so it holds whichever response was stored most recently.
     */
    private JSONObject resultJSON;
    /**
     * The exit dialog, created in exitDialogGenerator and dismissed from onClick; each task class
     * declares its own dialog field that hides this one inside the task.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the decor view is already right-to-left when the layout is
        // attached.
        forceRTLIfSupported();
        // FLAG_SECURE makes the system treat the window contents as secure, so they are kept out
        // of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // Must come before initialize and setupDrawer, which look up views from this layout with
        // findViewById.
        setContentView(R.layout.dashboard);

        // init variables and..
        initialize();

        // Set actionbar.
        mActivityTitle = getTitle().toString();
        // The title read on the line above is kept in mActivityTitle; generateActionbar then hides
        // the default title and shows the custom icon bar.
        generateActionbar();

        // Inflate the menu
        setupDrawer();
        // Runs after setupDrawer so the header and adapter are attached to the same mDrawerList
        // found in initialize.
        addDrawerItems();
    }

    /**
     * Looks up the drawer views, fills the profile labels and credit gauge from saved preferences,
     * and wires the satellite menu to the web-service calls.
     */
    private void initialize() {
        mDrawerList = (ListView) findViewById(R.id.navList);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // This reads the same "CustomerInfo" file as addDrawerItems.
        // Missing keys show as empty text.
        final SharedPreferences customerInfo = getSharedPreferences("CustomerInfo", MODE_PRIVATE);
        // The typeface is loaded from an asset file and applied to each text label so the Persian
        // text renders in that font.
        final Typeface typeFace = Typeface.createFromAsset(getAssets(), "BYekan.ttf");

        // USERNAME.
        TextView tv_username = (TextView) findViewById(R.id.lbl_username);
        tv_username.setTypeface(typeFace);
        tv_username.setText(customerInfo.getString("tel", ""));

        // FULLNAME.
        TextView tv_fullName = (TextView) findViewById(R.id.lbl_fullName);
        tv_fullName.setTypeface(typeFace);
        tv_fullName.setText(customerInfo.getString("fullName", ""));

        // SERVICE NAME.
        TextView tv_service = (TextView) findViewById(R.id.lbl_service);
        tv_service.setTypeface(typeFace);
        tv_service.setText(customerInfo.getString("serviceName", ""));

        // The three credit keys must hold numeric text for these parses to succeed, and
        // totalCredit must be non-zero for the percentage below.
        int totalCredit, remainCredit, remainDay;
        ArcProgress arcProgress = (ArcProgress) findViewById(R.id.arc_progress);
        totalCredit = Integer.valueOf(customerInfo.getString("totalCredit", ""));
        // Parsed as a double and truncated toward zero, so a stored "1536.7" becomes 1536 before
        // it is shown and used in the percentage.
        remainCredit = (int) Double.parseDouble(customerInfo.getString("remainCredit", ""));
        // The gauge's volume label is the whole remaining amount plus a fixed unit suffix.
        arcProgress.setHajm(String.valueOf(remainCredit) + " مگابایت");
        remainDay = Integer.valueOf(customerInfo.getString("remainDays", ""));
        arcProgress.setRooz(String.valueOf(remainDay) + " روز");
        // An arc angle of 360 draws the gauge as a full circle.
        arcProgress.setArcAngle(360);
        // Integer percentage of credit left, truncated. For example, remainCredit 1536 and
        // totalCredit 5120 give 153600 / 5120 = 30, and 1000 of 3000 gives 100000 / 3000 = 33.
        arcProgress.setProgress((remainCredit * 100) / totalCredit);
        arcProgress.setStrokeWidth(20);

        // Satellite menu.
        SatelliteMenu menu = (SatelliteMenu) findViewById(R.id.menu);
        menu.setMainImage(R.string.txt_buy);

        // The numbers 1, 2 and 3 passed here are the ids that eventOccured receives below.
        List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
        items.add(new SatelliteMenuItem(1, R.string.ic_1));
        items.add(new SatelliteMenuItem(2, R.string.ic_3));
        items.add(new SatelliteMenuItem(3, R.string.ic_2));
        menu.addItems(items);

        // A tap on the main satellite button closes the right-side drawer if it is open, so the
        // drawer does not stay over the dashboard.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                }
            }
        });

        // Satellite item ids map to web service codes as 1 -> 4 (service list), 2 -> 6 (time
        // traffic list) and 3 -> 3 (traffic list). The ids given above must stay in step with
        // this switch.
        menu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {
            // Ids other than 1, 2 and 3 fall through the switch and start nothing.
            public void eventOccured(int id) {
                switch (id) {
                    case 1:
                        callWebService(4);
                        break;
                    case 2:
                        callWebService(6);
                        break;
                    case 3:
                        callWebService(3);
                        break;
                }
            }
        });
    }

    /**
     * Maps an internal code to a new task instance and executes it. A fresh instance is needed
     * each time because an AsyncTask can run only once. The drawer uses codes 1, 2, 5, 7 and 8,
     * and the satellite menu uses 3, 4 and 6. For example, satellite id 2 calls code 6, which runs
     * ServiceTimeTrafficList. Any other code does nothing.
     */
    private void callWebService(int i) {
        switch (i) {
            case 1:
                ServiceHistoryCall serviceHistoryCall = new ServiceHistoryCall(this);
                serviceHistoryCall.execute();
                break;
            case 2:
                MessageInboxCall messageInboxCall = new MessageInboxCall(this);
                messageInboxCall.execute();
                break;
            case 3:
                ServiceTrafficListCall serviceTrafficListCall = new ServiceTrafficListCall(this);
                serviceTrafficListCall.execute();
                break;
            case 4:
                ServiceServiceListCall serviceServiceListCall = new ServiceServiceListCall(this);
                serviceServiceListCall.execute();
                break;
            case 5:
                ServiceBillingHistory serviceBillingHistory = new ServiceBillingHistory(this);
                serviceBillingHistory.execute();
                break;
            case 6:
                ServiceTimeTrafficList serviceTimeTrafficList = new ServiceTimeTrafficList(this);
                serviceTimeTrafficList.execute();
                break;
            case 7:
                ServiceCheckReservedServiceCall reservedServiceCall = new ServiceCheckReservedServiceCall(this);
                reservedServiceCall.execute();
                break;
            case 8:
                ServiceUsageReportCall usageReportCall = new ServiceUsageReportCall(this);
                usageReportCall.execute();
                break;
        }
    }

    /**
     * Replaces the action bar title with a custom view holding two icon glyphs drawn with an icon
     * font; their clicks go to this activity's onClick.
     */
    private void generateActionbar() {
        LayoutInflater mInflater;
        View mCustomView;

        final Typeface iconFace = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

        mActionBar = getSupportActionBar();
        // The default title is turned off so only the custom view shows in its place.
        mActionBar.setDisplayShowTitleEnabled(false);

        mInflater = LayoutInflater.from(this);
        // Inflated without a parent; setCustomView below attaches it to the action bar.
        mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        TextView ico_setting = (TextView) mCustomView.findViewById(R.id.ico_setting);
        ico_setting.setTypeface(iconFace);
        ico_setting.setText(R.string.font_setting_icon);
        ico_setting.setOnClickListener(this);
        TextView ico_aboutus = (TextView) mCustomView.findViewById(R.id.ico_aboutus);
        ico_aboutus.setTypeface(iconFace);
        ico_aboutus.setText(R.string.font_about_icon);
        ico_aboutus.setOnClickListener(this);

        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);

        // Enabling home-as-up and the home button makes the indicator show and delivers its tap to
        // onOptionsItemSelected as android.R.id.home.
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
    }

    /**
     * Fills the drawer list with a non-selectable header and ten text labels, then colours the
     * header's status icon from the saved online flag.
     */
    private void addDrawerItems() {
        View header = getLayoutInflater().inflate(R.layout.header_menu, null);
        // The header is added before setAdapter, which older ListView versions require. Passing
        // false keeps the header from being selected, which shifts every label's position up by
        // one.
        mDrawerList.addHeaderView(header, null, false);
        String[] menuItems = { "اطلاعات حساب کاربری", "تغییر کلمه عبور اینترنت", "گزارش مصرف روزانه",
                "سابقه سرویس ها", "گردش حساب و سوابق مالی", "سابقه پیامکهای دریافت شده",
                "پیامها واطلاع رسانی ها", "ارسال تیکت پشتیبانی","فعالسازی سرویس رزرو","خروج" };
        // MenuArrayAdapter renders the labels; their order is tied to the position cases in
        // onItemClick.
        mDrawerList.setAdapter(new MenuArrayAdapter(this, menuItems));

        SharedPreferences customerInfo = getSharedPreferences("CustomerInfo", MODE_PRIVATE);

        final Typeface typeFace = Typeface.createFromAsset(getAssets(), "BYekan.ttf");
        final Typeface iconFace = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

        // user_profile_icon.
        TextView tv_user_status = (TextView) header.findViewById(R.id.tv_user_status);
        tv_user_status.setTypeface(iconFace);
        tv_user_status.setText(R.string.font_user_profile_icon);
        // A missing "online" key reads as false, so the icon is white unless the saved flag is
        // true.
        boolean online = customerInfo.getBoolean("online", false);
        if (online) tv_user_status.setTextColor(getResources().getColor(R.color.d_success));
        else tv_user_status.setTextColor(getResources().getColor(R.color.white));

        // user_fullname.
        TextView tv_user_fullname = (TextView) header.findViewById(R.id.tv_user_fullname);
        tv_user_fullname.setTypeface(typeFace);
        tv_user_fullname.setText(customerInfo.getString("fullName", ""));

        // Set listener.
        mDrawerList.setOnItemClickListener(this);
    }

    /**
     * Builds the toggle that links the action bar indicator to the drawer. The toggle changes the
     * title to a fixed menu label while the drawer is open and restores mActivityTitle when it
     * closes.
     */
    private void setupDrawer() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.drawer_open, R.string.drawer_close) {

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                mActionBar.setTitle("منو");
                // invalidateOptionsMenu asks the system to rebuild the options menu after each
                // open or close.
                invalidateOptionsMenu();
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                mActionBar.setTitle(mActivityTitle);
                invalidateOptionsMenu();
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // Registering the toggle as the drawer listener is what makes onDrawerOpened and
        // onDrawerClosed above fire.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // syncState runs after the activity has restored its state, so the indicator matches
        // whether the drawer is open or closed.
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle is told of configuration changes so its indicator is redrawn to match.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Handles the home tap here, opening or closing the drawer at Gravity.RIGHT, and returns false
     * before the toggle sees it. Other items go to the toggle first; if the toggle consumes an
     * item the method returns true, otherwise the base class handles it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean shouldCallBase = true;
        if (item != null && item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            } else {
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            }

            return false;
        } else if (mDrawerToggle.onOptionsItemSelected(item)) {
            shouldCallBase = false;
        }

        return shouldCallBase ? super.onOptionsItemSelected(item) : true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        // The header added in addDrawerItems takes position 0 and cannot be selected, so position
        // 1 is menuItems[0]. The cases run 1..10 against the ten labels in order. Reordering
        // menuItems without renumbering these cases sends taps to the wrong screen.
        switch (position) {
            case 1:
                Intent intent01 = new Intent("ir.cydaro.partakcustomerDabco.menu.RemainDayCredit");
                this.startActivity(intent01);
                break;
            case 2:
                Intent intent02 = new Intent("ir.cydaro.partakcustomerDabco.menu.ChangeNetPassword");
                this.startActivity(intent02);
                break;
            // Positions 3 to 6 and 9 fetch data first through callWebService. For example,
            // position 3 sends code 8, which runs ServiceUsageReportCall. The other positions
            // start a screen directly by its action string.
            case 3:
                callWebService(8);
                break;
            case 4:
                callWebService(1);
                break;
            case 5:
                callWebService(5);
                break;
            case 6:
                callWebService(2);
                break;
            case 7:
                Intent intent07 = new Intent("ir.cydaro.partakcustomerDabco.menu.NotificationInbox");
                this.startActivity(intent07);
                break;
            case 8:
                Intent intent08 = new Intent("ir.cydaro.partakcustomerDabco.menu.SendTicket");
                this.startActivity(intent08);
                break;
            case 9:
                callWebService(7);
                break;
            case 10:
                // The tapped row view is passed on so the exit dialog can be built from its
                // context.
                exitDialogGenerator(view);
                break;
            default:
                break;
        }
    }

    /* ------*************************----------------
     * Private classes
     * ------*************************----------------*/
    private class ServiceHistoryCall extends AsyncTask<String, Void, Void> {
        /**
         * Created in the constructor with the activity as context. onPreExecute shows it, and
         * onPostExecute dismisses it before reading the response.
         */
        private ProgressDialog dialog;

        public ServiceHistoryCall(DashboardActivity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected Void doInBackground(String... params) {
            // Runs on a background thread; the response is stored in the outer resultJSON field
            // rather than returned, so onPostExecute reads it from there.
            WebServiceEngine engine = new WebServiceEngine();
            resultJSON = engine.serviceHistory();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissed before parsing, so the spinner closes whether the response is handled or
            // ends in the toast.
            if (dialog.isShowing()) dialog.dismiss();
            try {
                // When "ok" is true, the array at result.history is passed as JSON text under
                // "serviceHistoryReport". Otherwise the server's "msg" goes under "message" to the
                // same screen, so that screen receives one extra or the other.
                boolean ok = resultJSON.getBoolean("ok");
                if (ok) {
                    JSONArray resultObject = resultJSON.getJSONObject("result").getJSONArray("history");
                    // Call next activity
                    Intent intent = new Intent("ir.cydaro.partakcustomerDabco.menu.ServiceHistory");
                    Bundle bundle = new Bundle();
                    bundle.putString("serviceHistoryReport", resultObject.toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent("ir.cydaro.partakcustomerDabco.menu.ServiceHistory");
                    Bundle bundle = new Bundle();
                    bundle.putString("message", resultJSON.getString("msg"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            } catch (Exception e) {
                // Any exception while reading the response, such as a missing key or wrong type,
                // ends here; the user sees a connection-error toast and no screen starts.
                Toast.makeText(DashboardActivity.this,
                        "خطا در ارتباط با سرور!", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before doInBackground, so the dialog is up
            // while the request is in flight.
            dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
            dialog.show();
        }
    }

    private class ServiceTrafficListCall extends AsyncTask<String, Void, Void> {
        private ProgressDialog dialog;

        public ServiceTrafficListCall(DashboardActivity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected Void doInBackground(String... params) {
            WebServiceEngine engine = new WebServiceEngine();
            // Same flow as ServiceHistoryCall. On success, the array at result.services goes to
            // the ByTraffic screen under "trafficList".
            resultJSON = engine.getTrafficList();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog.isShowing()) dialog.dismiss();
            try {
                boolean ok = resultJSON.getBoolean("ok");
                if (ok) {
                    JSONArray resultObject = resultJSON.getJSONObject("result").getJSONArray("services");
                    // Call next activity
                    Intent intent = new Intent("ir.cydaro.partakcustomerDabco.menu.ByTraffic");
                    Bundle bundle = new Bundle();
                    bundle.putString("trafficList", resultObject.toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent("ir.cydaro.partakcustomerDabco.menu.ByTraffic");
                    Bundle bundle = new Bundle();
                    bundle.putString("message", resultJSON.getString("msg"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            } catch (Exception e) {
                Toast.makeText(DashboardActivity.this,
                        "خطا در ارتباط با سرور!", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
            dialog.show();
        }
    }

    private class ServiceServiceListCall extends AsyncTask<String, Void, Void> {
        private ProgressDialog dialog;

        public ServiceServiceListCall(DashboardActivity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected Void doInBackground(String... params) {
            WebServiceEngine engine = new WebServiceEngine();
            // On success, the array at result.services is handed to the ByService screen under
            // "serviceList"; on failure that screen gets "message".
            resultJSON = engine.getServiceList();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog.isShowing()) dialog.dismiss();
            try {
                boolean ok = resultJSON.getBoolean("ok");
                if (ok) {
                    JSONArray resultObject = resultJSON.getJSONObject("result").getJSONArray("services");
                    // Call next activity
                    Intent intent = new Intent("ir.cydaro.partakcustomerDabco.menu.ByService");
                    Bundle bundle = new Bundle();
                    bundle.putString("serviceList", resultObject.toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent("ir.cydaro.partakcustomerDabco.menu.ByService");
                    Bundle bundle = new Bundle();
                    bundle.putString("message", resultJSON.getString("msg"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            } catch (Exception e) {
                Toast.makeText(DashboardActivity.this,
                        "خطا در ارتباط با سرور!", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
            dialog.show();
        }
    }

    private class MessageInboxCall extends AsyncTask<String, Void, Void> {
        private ProgressDialog dialog;

        public MessageInboxCall(DashboardActivity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected Void doInBackground(String... params) {
            WebServiceEngine engine = new WebServiceEngine();
            // On success, the array at result.inbox is passed under "messageInboxReport" to the
            // MessageInbox screen.
            resultJSON = engine.messageInbox();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog.isShowing()) dialog.dismiss();
            try {
                boolean ok = resultJSON.getBoolean("ok");
                if (ok) {
                    JSONArray resultObject = resultJSON.getJSONObject("result").getJSONArray("inbox");
                    // Call next activity
                    Intent intent = new Intent("ir.cydaro.partakcustomerDabco.menu.MessageInbox");
                    Bundle bundle = new Bundle();
                    bundle.putString("messageInboxReport", resultObject.toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent("ir.cydaro.partakcustomerDabco.menu.MessageInbox");
                    Bundle bundle = new Bundle();
                    bundle.putString("message", resultJSON.getString("msg"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            } catch (Exception e) {
                Toast.makeText(DashboardActivity.this,
                        "خطا در ارتباط با سرور!", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
            dialog.show();
        }
    }

    private class ServiceBillingHistory extends AsyncTask<String, Void, Void> {
        private ProgressDialog dialog;

        public ServiceBillingHistory(DashboardActivity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected Void doInBackground(String... params) {
            WebServiceEngine engine = new WebServiceEngine();
            // Unlike the other list tasks, the success case reads result.bill as a JSON object,
            // not an array, and sends it under "billingHistory".
            resultJSON = engine.getBillingHistory();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog.isShowing()) dialog.dismiss();
            try {
                boolean ok = resultJSON.getBoolean("ok");
                if (ok) {
                    JSONObject resultObject = resultJSON.getJSONObject("result").getJSONObject("bill");
                    // Call next activity
                    Intent intent = new Intent("ir.cydaro.partakcustomerDabco.view.ViewBillingHistory");
                    Bundle bundle = new Bundle();
                    bundle.putString("billingHistory", resultObject.toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent("ir.cydaro.partakcustomerDabco.view.ViewBillingHistory");
                    Bundle bundle = new Bundle();
                    bundle.putString("message", resultJSON.getString("msg"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            } catch (Exception e) {
                Toast.makeText(DashboardActivity.this,
                        "خطا در ارتباط با سرور!", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
            dialog.show();
        }
    }

    private class ServiceTimeTrafficList extends AsyncTask<String, Void, Void> {
        private ProgressDialog dialog;

        public ServiceTimeTrafficList(DashboardActivity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected Void doInBackground(String... params) {
            WebServiceEngine engine = new WebServiceEngine();
            // On success, the array at result.services goes to ByTimeTraffic under "trafficList",
            // the same key the ByTraffic task uses.
            resultJSON = engine.getTimeTrafficList();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog.isShowing()) dialog.dismiss();
            try {
                boolean ok = resultJSON.getBoolean("ok");
                if (ok) {
                    JSONArray resultObject = resultJSON.getJSONObject("result").getJSONArray("services");
                    // Call next activity
                    Intent intent = new Intent("ir.cydaro.partakcustomerDabco.menu.ByTimeTraffic");
                    Bundle bundle = new Bundle();
                    bundle.putString("trafficList", resultObject.toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent("ir.cydaro.partakcustomerDabco.menu.ByTimeTraffic");
                    Bundle bundle = new Bundle();
                    bundle.putString("message", resultJSON.getString("msg"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            } catch (Exception e) {
                Toast.makeText(DashboardActivity.this,
                        "خطا در ارتباط با سرور!", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
            dialog.show();
        }
    }

    private class ServiceCheckReservedServiceCall extends AsyncTask<String, Void, Void> {
        private ProgressDialog dialog;

        public ServiceCheckReservedServiceCall(DashboardActivity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected Void doInBackground(String... params) {
            WebServiceEngine engine = new WebServiceEngine();
            // On success, the whole result object, not an inner array, is forwarded as text under
            // "serviceInfo".
            resultJSON = engine.getServiceReserveInfo();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog.isShowing()) dialog.dismiss();
            try {
                boolean ok = resultJSON.getBoolean("ok");
                if (ok) {
                    // The reserved-service screen therefore receives every field the server
                    // returns under "result".
                    JSONObject resultObject = resultJSON.getJSONObject("result");
                    // Call next activity
                    Intent intent = new Intent("ir.cydaro.partakcustomerDabco.menu.ActiveReservedService");
                    Bundle bundle = new Bundle();
                    bundle.putString("serviceInfo", resultObject.toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent("ir.cydaro.partakcustomerDabco.menu.ActiveReservedService");
                    Bundle bundle = new Bundle();
                    bundle.putString("message", resultJSON.getString("msg"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            } catch (Exception e) {
                Toast.makeText(DashboardActivity.this,
                        "خطا در ارتباط با سرور!", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
            dialog.show();
        }
    }

    private class ServiceUsageReportCall extends AsyncTask<String, Void, Void> {
        private ProgressDialog dialog;

        public ServiceUsageReportCall(DashboardActivity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected Void doInBackground(String... params) {
            WebServiceEngine engine = new WebServiceEngine();
            // This task converts the response into plain arrays before starting the report screen,
            // instead of forwarding JSON text.
            resultJSON = engine.userUsageReport();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog.isShowing()) dialog.dismiss();
            try {
                boolean ok = resultJSON.getBoolean("ok");
                if (ok) {
                    JSONArray resultObject = resultJSON.getJSONObject("result").getJSONArray("usage");
                    // daysArray and hajmArray are index-aligned: entry i of each comes from
                    // element i of the usage array.
                    String[] daysArray = new String[resultObject.length()];
                    int[] hajmArray = new int[resultObject.length()];
                    // The maximum starts at 0, so an empty array or all-negative usages leave
                    // maxUsage at 0. For example, usages 120, 340 and 90 give 340.
                    int maxUsage = 0;
                    for (int i = 0; i < resultObject.length(); i++) {
                        // Removes every backslash character still present in the date string
                        // before storing it.
                        String str_date = resultObject.getJSONObject(i).getString("date").replace("\\", "");
                        daysArray[i] = str_date;
                        // getInt reads the usage value as an int, and a value that cannot be read
                        // as a number throws into the catch below.
                        int j = resultObject.getJSONObject(i).getInt("usage");
                        hajmArray[i] = j;
                        if(maxUsage<j) maxUsage = j; 
                    }
                    // Call next activity
                    Intent intent = new Intent("ir.cydaro.partakcustomerDabco.menu.ReportUserUsage");
                    Bundle bundle = new Bundle();
                    // The report screen receives the two aligned arrays plus the maximum,
                    // presumably for scaling its chart, under the keys daysArray, hajmArray and
                    // maxUsage.
                    bundle.putStringArray("daysArray", daysArray);
                    bundle.putIntArray("hajmArray", hajmArray);
                    bundle.putInt("maxUsage", maxUsage);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent("ir.cydaro.partakcustomerDabco.menu.ReportUserUsage");
                    Bundle bundle = new Bundle();
                    bundle.putString("message", resultJSON.getString("msg"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            } catch (Exception e) {
                Toast.makeText(DashboardActivity.this,
                        "خطا در ارتباط با سرور!", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
            dialog.show();
        }
    }

    /*-*-*-*************************************************-*-*-*
     * This function generates Exit-dialog.
     *-*-*-*************************************************-*-*-*/
    private void exitDialogGenerator(View v) {
        // The dialog is kept in the dialog field so onClick can dismiss it. Both buttons use this
        // activity as their listener, so the exit choice is handled in onClick by button id.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "BYekan.ttf");
        // setup the dialog.
        dialog = new Dialog(v.getContext());
        dialog.setContentView(R.layout.exit_dialog);

        TextView txt_exit = (TextView) dialog.findViewById(R.id.txt_exit);
        txt_exit.setTypeface(typeFace);

        Button dialogExit = (Button) dialog.findViewById(R.id.btn_exit_ok);
        dialogExit.setTypeface(typeFace);
        Button dialogCancel = (Button) dialog.findViewById(R.id.btn_exit_cancel);
        dialogCancel.setTypeface(typeFace);
        dialogExit.setOnClickListener(this);
        dialogCancel.setOnClickListener(this);
        // show only displays the dialog and returns; the user's choice arrives later through
        // onClick.
        dialog.show();
    }

    /**
     * View layout direction exists only from API 17, so older versions skip the call and keep the
     * default direction.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Every click first closes the right-side drawer if it is open, then acts by view id. The
     * icons start the settings or about screen. The exit OK button dismisses the dialog and ends
     * the process. The cancel button dismisses the dialog and falls through to default, which only
     * breaks.
     */
    @SuppressLint("RtlHardcoded")
    @Override
    public void onClick(View v) {
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        }

        switch (v.getId()) {
            case R.id.ico_setting:
                Intent intent01 = new Intent("ir.cydaro.partakcustomerDabco.menu.Setting");
                this.startActivity(intent01);
                break;
            case R.id.ico_aboutus:
                Intent intent04 = new Intent("ir.cydaro.partakcustomerDabco.menu.Aboutus");
                this.startActivity(intent04);
                break;
            case R.id.btn_exit_ok:
                dialog.dismiss();
                // System.exit ends the whole app process with status 1, rather than finishing only
                // this activity.
                System.exit(1);
                break;
            case R.id.btn_exit_cancel:
                dialog.dismiss();
            default:
                break;
        }
    }
}
