/*
 * Shows the customer dashboard. It fills labels and a circular credit gauge from the
 * "CustomerInfo" shared preferences, and builds a custom action bar, a navigation drawer on the
 * right edge and a satellite menu. Drawer rows and satellite items either start a screen by its
 * intent action string or go through callWebService, which picks one of eight AsyncTask subclasses
 * by an action code. Each task shows a progress dialog and fetches a JSONObject from
 * WebServiceEngine into the shared resultJSON field off the main thread. Its onPostExecute then
 * forwards either the payload or the server's "msg" text to a screen. onCreate's order matters:
 * initialize finds mDrawerLayout and generateActionbar sets mActionBar before setupDrawer and the
 * drawer callbacks use them.
 */
package ir.cydaro.partakcustomerRahanet;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import ir.cydaro.partakcustomerGolestan.ws.WebServiceEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the drawer's row-click listener and as the click listener for the action-bar icons and
 * the exit-dialog buttons, all handled in onClick.
 */
public class DashboardActivity extends AppCompatActivity implements
		ListView.OnItemClickListener, View.OnClickListener {

	/**
	 * Activity title captured in onCreate and put back on the action bar whenever the drawer
	 * closes.
	 */
	private String mActivityTitle;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private ListView mDrawerList;
	private ActionBar mActionBar;
	/**
	 * Last web-service response. Every task's doInBackground writes this one field, and the same
	 * task's onPostExecute reads it, so a later task replaces whatever an earlier one stored.
	 */
	private JSONObject resultJSON;
	/**
	 * Exit confirmation dialog; exitDialogGenerator creates it and onClick dismisses it when
	 * either of its buttons is tapped.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		forceRTLIfSupported();
		// FLAG_SECURE keeps the window's content out of screenshots and shows it blank in the
		// recent-apps list.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.dashboard);
		// initialize must run first because it assigns mDrawerLayout and mDrawerList, which
		// setupDrawer and addDrawerItems dereference.
		initialize();
		mActivityTitle = getTitle().toString();
		// The action bar must exist before setupDrawer, whose open and close callbacks set titles
		// on mActionBar.
		generateActionbar();
		setupDrawer();
		addDrawerItems();
	}

	private void initialize() {
		mDrawerList = (ListView) findViewById(R.id.navList);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		SharedPreferences customerInfo = getSharedPreferences("CustomerInfo",
				Context.MODE_PRIVATE);
		Typeface tf = Typeface.createFromAsset(getAssets(), "BYekan.ttf");
		TextView tv_username = (TextView) findViewById(R.id.lbl_username);
		tv_username.setTypeface(tf);
		tv_username.setText(customerInfo.getString("tel", ""));
		TextView tv_fullName = (TextView) findViewById(R.id.lbl_fullName);
		tv_fullName.setTypeface(tf);
		tv_fullName.setText(customerInfo.getString("fullName", ""));
		TextView tv_service = (TextView) findViewById(R.id.lbl_service);
		tv_service.setTypeface(tf);
		tv_service.setText(customerInfo.getString("serviceName", ""));
		ArcProgress arcProgress = (ArcProgress) findViewById(R.id.arc_progress);
		// The stored "totalCredit" must parse as a whole number; a missing key falls back to "",
		// which makes Integer.valueOf throw NumberFormatException and aborts onCreate.
		int totalCredit = Integer.valueOf(customerInfo.getString("totalCredit",
				""));
		// Remaining credit may be stored with a fraction and is truncated toward zero, e.g.
		// "750.9" becomes 750.
		int remainCredit = (int) Double.parseDouble(customerInfo.getString(
				"remainCredit", ""));
		// Gauge text is the whole-number credit followed by a fixed unit suffix.
		arcProgress.setHajm(String.valueOf(remainCredit)
				+ " \u0645\u06AF\u0627\u0628\u0627\u06CC\u062A");
		// "remainDays" has the same rule as "totalCredit": it must be an integer string, or the
		// parse throws.
		int remainDay = Integer.valueOf(customerInfo.getString("remainDays",
				""));
		arcProgress.setRooz(String.valueOf(remainDay)
				+ " \u0631\u0648\u0632");
		// A full 360-degree arc, so the progress value fills a complete circle.
		arcProgress.setArcAngle(360);
		// Integer percentage with truncation: remainCredit 750 and totalCredit 1000 give 75000 /
		// 1000 = 75, and 999 of 1000 gives 99. A totalCredit of 0 throws ArithmeticException, and
		// remainCredit * 100 overflows int once remainCredit is above about 21.4 million.
		arcProgress
				.setProgress(((remainCredit * 100) / totalCredit));
		arcProgress.setStrokeWidth(20f);

		SatelliteMenu menu = (SatelliteMenu) findViewById(R.id.menu);
		menu.setMainImage(R.string.txt_buy);
		// The item ids 1 to 3 set here are what eventOccured receives, and they differ from the
		// action codes callWebService takes.
		List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
		items.add(new SatelliteMenuItem(1, R.string.ic_1));
		items.add(new SatelliteMenuItem(2, R.string.ic_3));
		items.add(new SatelliteMenuItem(3, R.string.ic_2));
		menu.addItems(items);

		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the satellite menu's main button only closes the drawer if it is open;
				// item taps are handled separately below.
				if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
					mDrawerLayout.closeDrawer(Gravity.RIGHT);
				}
			}
		});
		menu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {
			@Override
			public void eventOccured(int id) {
				// Item id to action code: 1 goes to 4 (service list task), 2 goes to 6
				// (time-traffic task) and 3 goes to 3 (traffic list task). Any other id does
				// nothing.
				switch (id) {
				case 1: // listservice
					callWebService(4);
					break;
				case 2: // Buyservice
					callWebService(6);
					break;
				case 3: // Buyfromcredit
					callWebService(3);
					break;
				}
			}
		});
	}

	/**
	 * Builds a new task for each request because an AsyncTask instance can be executed only once.
	 * Codes 1 to 8 each select one task class, and any other code is ignored. Each task is built
	 * with this activity, so its ProgressDialog attaches to the dashboard window.
	 */
	private void callWebService(int action) {
		switch (action) {
		case 1: // service history!
			ServiceHistoryCall serviceHistoryCall = new ServiceHistoryCall(this);
			serviceHistoryCall.execute();
			break;
		case 2: // Messageinbox
			MessageInboxCall messageInboxCall = new MessageInboxCall(this);
			messageInboxCall.execute();
			break;
		case 3: // By credit
			ServiceTrafficListCall serviceTrafficListCall = new ServiceTrafficListCall(
					this);
			serviceTrafficListCall.execute();
			break;
		case 4: // By service
			ServiceServiceListCall serviceServiceListCall = new ServiceServiceListCall(
					this);
			serviceServiceListCall.execute();
			break;
		case 5: // Billing History!
			ServiceBillingHistory serviceBillingHistory = new ServiceBillingHistory(
					this);
			serviceBillingHistory.execute();
			break;
		case 6: // By Time
			ServiceTimeTrafficList serviceTimeTrafficList = new ServiceTimeTrafficList(
					this);
			serviceTimeTrafficList.execute();
			break;
		case 7: // Check Reserved Service!
			ServiceCheckReservedServiceCall reservedServiceCall = new ServiceCheckReservedServiceCall(
					this);
			reservedServiceCall.execute();
			break;
		case 8: // UserUsageReport!
			ServiceUsageReportCall usageReportCall = new ServiceUsageReportCall(
					this);
			usageReportCall.execute();
			break;
		default:
			break;
		}

	}

	/**
	 * Replaces the default title with an inflated custom view holding two icon-font TextViews.
	 * Their clicks go to onClick by view id. getSupportActionBar must return non-null, which
	 * requires a theme that has an action bar.
	 */
	private void generateActionbar() {
		Typeface iconFont = Typeface.createFromAsset(getAssets(),
				"fontawesome-webfont.ttf");
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowTitleEnabled(false);
		View mCustomView = LayoutInflater.from(this).inflate(
				R.layout.custom_actionbar, null);
		TextView ico_setting = (TextView) mCustomView
				.findViewById(R.id.ico_setting);
		ico_setting.setTypeface(iconFont);
		ico_setting.setText(R.string.font_setting_icon);
		ico_setting.setOnClickListener(this);
		TextView ico_aboutus = (TextView) mCustomView
				.findViewById(R.id.ico_aboutus);
		ico_aboutus.setTypeface(iconFont);
		ico_aboutus.setText(R.string.font_about_icon);
		ico_aboutus.setOnClickListener(this);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		// Enabling home/up makes the home button report android.R.id.home to
		// onOptionsItemSelected, where it toggles the right-hand drawer.
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
	}

	private void addDrawerItems() {
		// The header is added before setAdapter, which older ListView versions require. Passing
		// isSelectable false keeps it from being chosen, but it still takes position 0.
		View header = getLayoutInflater().inflate(R.layout.header_menu, null);
		mDrawerList.addHeaderView(header, null, false);
		// Row order here fixes the positions that onItemClick switches on: row i of this array
		// arrives as position i + 1.
		String[] menuItems = { "اطلاعات حساب کاربری", "تغییر کلمه عبور اینترنت",
				"گزارش مصرف روزانه", "سابقه سرویس ها", "گردش حساب و سوابق مالی",
				"سابقه پیامکهای دریافت شده", "پیامها واطلاع رسانی ها",
				"ارسال تیکت پشتیبانی", "فعالسازی سرویس رزرو", "خروج" };
		mDrawerList.setAdapter(new MenuArrayAdapter(this, menuItems));
		SharedPreferences customerInfo = getSharedPreferences("CustomerInfo",
				Context.MODE_PRIVATE);
		Typeface tf = Typeface.createFromAsset(getAssets(), "BYekan.ttf");
		Typeface iconFont = Typeface.createFromAsset(getAssets(),
				"fontawesome-webfont.ttf");
		TextView tv_user_status = (TextView) header
				.findViewById(R.id.tv_user_status);
		tv_user_status.setTypeface(iconFont);
		tv_user_status.setText(R.string.font_user_profile_icon);
		// Online status only changes the color of the user icon: the success color when online,
		// white otherwise or when the flag was never stored.
		boolean online = customerInfo.getBoolean("online", false);
		if (online) {
			tv_user_status.setTextColor(getResources().getColor(
					R.color.d_success));
		} else {
			tv_user_status
					.setTextColor(getResources().getColor(R.color.white));
		}
		TextView tv_user_fullname = (TextView) header
				.findViewById(R.id.tv_user_fullname);
		tv_user_fullname.setTypeface(tf);
		tv_user_fullname.setText(customerInfo.getString("fullName", ""));
		mDrawerList.setOnItemClickListener(this);
	}

	/**
	 * The toggle's subclass swaps the action-bar title between a fixed drawer title and
	 * mActivityTitle. invalidateOptionsMenu makes the options menu rebuild for each state.
	 */
	private void setupDrawer() {
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.drawer_open, R.string.drawer_close) {
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				mActionBar.setTitle("منو");
				invalidateOptionsMenu();
			}

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				mActionBar.setTitle(mActivityTitle);
				invalidateOptionsMenu(); // creates call onPrepareOptionsMenu()
			}
		};
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		// Registering the toggle as the drawer listener lets it animate its indicator and run the
		// title callbacks above.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		// The home button is handled here by hand, opening or closing the drawer on the right
		// edge, and the method then reports the item as not handled.
		if (item != null && item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				mDrawerLayout.openDrawer(Gravity.RIGHT);
			}
			handled = false;
		} else {
			// Other items go to the toggle first, then to the superclass only if the toggle did
			// not consume them.
			handled = mDrawerToggle.onOptionsItemSelected(item);
			handled = handled || super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long Id) {
		// Position 0 is the header added with addHeaderView, which is not selectable, so position
		// n is menuItems[n - 1]. Reordering menuItems means reordering these cases too.
		switch (position) {
		// Rows 1, 2, 7 and 8 open screens directly by intent action; rows 3, 4, 5, 6 and 9 first
		// fetch data through callWebService; row 10 asks for confirmation before exiting.
		case 1:
			Intent intent1 = new Intent(
					"ir.cydaro.partakcustomerRahanet.menu.RemainDayCredit");
			startActivity(intent1);
			break;
		case 2:
			Intent intent2 = new Intent(
					"ir.cydaro.partakcustomerRahanet.menu.ChangeNetPassword");
			startActivity(intent2);
			break;
		case 3:
			// Position 3 is menuItems[2] and maps to action code 8, the usage-report task.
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
			Intent intent7 = new Intent(
					"ir.cydaro.partakcustomerRahanet.menu.NotificationInbox");
			startActivity(intent7);
			break;
		case 8:
			Intent intent8 = new Intent(
					"ir.cydaro.partakcustomerRahanet.menu.SendTicket");
			startActivity(intent8);
			break;
		case 9:
			callWebService(7);
			break;
		case 10:
			// The clicked row view supplies the context for the exit dialog.
			exitDialogGenerator(view);
			break;
		}

	}

	/**
	 * Layout direction can only be set from API 17 (JELLY_BEAN_MR1); on older devices the layout
	 * keeps the default direction.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void forceRTLIfSupported() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWindow().getDecorView().setLayoutDirection(
					android.util.LayoutDirection.RTL);
		}
	}

	@SuppressLint("RtlHardcoded")
	@Override
	public void onClick(View v) {
		// Any handled click closes an open drawer first, so a new screen or dialog never appears
		// with the drawer still covering the dashboard.
		if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			mDrawerLayout.closeDrawer(Gravity.RIGHT);
		}
		switch (v.getId()) {
		case R.id.ico_setting:
			Intent intent1 = new Intent(
					"ir.cydaro.partakcustomerRahanet.menu.Setting");
			startActivity(intent1);
			break;
		case R.id.ico_aboutus:
			Intent intent2 = new Intent(
					"ir.cydaro.partakcustomerRahanet.menu.Aboutus");
			startActivity(intent2);
			break;
		// Dismisses the dialog before ending the whole process with status 1, so no window is left
		// attached when the process stops.
		case R.id.btn_exit_ok:
			dialog.dismiss();
			System.exit(1);
			break;
		case R.id.btn_exit_cancel:
			dialog.dismiss();
			break;

		}
	}

	/**
	 * Each call creates a new Dialog and replaces the dialog field. Both buttons route to this
	 * activity's onClick, which dismisses whichever dialog the field holds.
	 */
	private void exitDialogGenerator(View v) {
		Typeface tf = Typeface.createFromAsset(getAssets(), "BYekan.ttf");
		dialog = new Dialog(v.getContext());
		dialog.setContentView(R.layout.exit_dialog);
		TextView txt_exit = (TextView) dialog.findViewById(R.id.txt_exit);
		txt_exit.setTypeface(tf);
		Button dialogExit = (Button) dialog.findViewById(R.id.btn_exit_ok);
		dialogExit.setTypeface(tf);
		Button dialogCancel = (Button) dialog.findViewById(R.id.btn_exit_cancel);
		dialogCancel.setTypeface(tf);
		dialogExit.setOnClickListener(this);
		dialogCancel.setOnClickListener(this);
		dialog.show();
	}

	/*
	 * ServiceUsageReport Asynctask!
	 */
	private class ServiceUsageReportCall extends AsyncTask<String, Void, Void> {
		/**
		 * This ProgressDialog shadows the activity's exit-dialog field of the same name inside
		 * this task.
		 */
		private ProgressDialog dialog;

		/**
		 * Built on the UI thread by callWebService, so the progress dialog exists before execute
		 * calls onPreExecute.
		 */
		public ServiceUsageReportCall(DashboardActivity activity) {
			dialog = new ProgressDialog(activity);
		}

		@Override
		protected Void doInBackground(String... arg0) {
			WebServiceEngine engine = new WebServiceEngine();
			// Runs off the main thread; the response is kept only in the shared resultJSON field
			// and read back in onPostExecute.
			resultJSON = engine.userUsageReport();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The progress dialog is dismissed before any parsing, so it closes on success, on a
			// server-side refusal and on a failure alike.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				// If resultJSON is null or lacks "ok", "result", "usage" or "msg", the exception
				// falls through to the catch and shows a connection-error toast. When "ok" is
				// false, only the server's "msg" is forwarded, under the key "message".
				boolean ok = resultJSON.getBoolean("ok");
				if (ok) {
					JSONArray resultObject = resultJSON.getJSONObject("result")
							.getJSONArray("usage");
					// Parallel arrays: daysArray[i] and hajmArray[i] describe the same entry i of
					// the "usage" array, and an empty array gives two empty arrays and maxUsage 0.
					String[] daysArray = new String[resultObject.length()];
					int[] hajmArray = new int[resultObject.length()];
					int maxUsage = 0;
					for (int i = 0; i < resultObject.length(); i++) {
						// Removes every backslash from the date text before storing it.
						String date = resultObject.getJSONObject(i)
								.getString("date").replace("\\", "");
						daysArray[i] = date;
						int usage = resultObject.getJSONObject(i).getInt(
								"usage");
						hajmArray[i] = usage;
						// Running maximum: usages 120, 340 and 90 leave maxUsage at 340. Because
						// it starts at 0, all-negative usages would still leave 0.
						if (maxUsage < usage) {
							maxUsage = usage;
						}
					}
					Intent intent = new Intent(
							"ir.cydaro.partakcustomerRahanet.menu.ReportUserUsage");
					Bundle bundle = new Bundle();
					bundle.putStringArray("daysArray", daysArray);
					bundle.putIntArray("hajmArray", hajmArray);
					bundle.putInt("maxUsage", maxUsage);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent(
							"ir.cydaro.partakcustomerRahanet.menu.ReportUserUsage");
					Bundle bundle = new Bundle();
					bundle.putString("message", resultJSON.getString("msg"));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} catch (Exception e) {
				Toast.makeText(
						DashboardActivity.this,
						"خطا در ارتباط با سرور!",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {

			// Runs on the UI thread before doInBackground, so the wait message is visible for the
			// whole request.
			dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
			dialog.show();
		}
	}

	/**
	 * Same flow as the usage-report task, but on success it forwards the whole "result" object as
	 * a JSON string under "serviceInfo" without unpacking it.
	 */
	private class ServiceCheckReservedServiceCall extends
			AsyncTask<String, Void, Void> {
		private ProgressDialog dialog;

		public ServiceCheckReservedServiceCall(DashboardActivity activity) {
			dialog = new ProgressDialog(activity);
		}

		@Override
		protected Void doInBackground(String... arg0) {
			WebServiceEngine engine = new WebServiceEngine();
			// Reserved-service details are fetched off the main thread into resultJSON.
			resultJSON = engine.getServiceReserveInfo();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				boolean ok = resultJSON.getBoolean("ok");
				if (ok) {
					JSONObject resultObject = resultJSON
							.getJSONObject("result");
					Intent intent = new Intent(
							"ir.cydaro.partakcustomerRahanet.menu.ActiveReservedService");
					Bundle bundle = new Bundle();
					bundle.putString("serviceInfo", resultObject.toString());
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent(
							"ir.cydaro.partakcustomerRahanet.menu.ActiveReservedService");
					Bundle bundle = new Bundle();
					bundle.putString("message", resultJSON.getString("msg"));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} catch (Exception e) {
				Toast.makeText(
						DashboardActivity.this,
						"خطا در ارتباط با سرور!",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {

			dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
			dialog.show();
		}
	}

	/**
	 * Fetches the time-based service list. On success it forwards result.services as a JSON string
	 * under "trafficList", the same key the plain traffic task uses, but to a different screen
	 * action.
	 */
	private class ServiceTimeTrafficList extends
			AsyncTask<String, Void, Void> {
		private ProgressDialog dialog;

		public ServiceTimeTrafficList(DashboardActivity activity) {
			dialog = new ProgressDialog(activity);
		}

		@Override
		protected Void doInBackground(String... arg0) {
			WebServiceEngine engine = new WebServiceEngine();
			resultJSON = engine.getTimeTrafficList();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				// If "ok" is missing, or result.services is absent when "ok" is true, the error
				// toast is shown instead of a screen.
				boolean ok = resultJSON.getBoolean("ok");
				if (ok) {
					JSONArray resultObject = resultJSON.getJSONObject("result")
							.getJSONArray("services");
					Intent intent = new Intent(
							"ir.cydaro.partakcustomerRahanet.menu.ByTimeTraffic");
					Bundle bundle = new Bundle();
					bundle.putString("trafficList", resultObject.toString());
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent(
							"ir.cydaro.partakcustomerRahanet.menu.ByTimeTraffic");
					Bundle bundle = new Bundle();
					bundle.putString("message", resultJSON.getString("msg"));
					intent.putExtras(bundle);
					startActivity(intent);
				}

			} catch (Exception e) {
				Toast.makeText(
						DashboardActivity.this,
						"خطا در ارتباط با سرور!",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {

			dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
			dialog.show();
		}
	}

	/**
	 * Billing-history task. Unlike most of the tasks, it expects "bill" to be a JSON object rather
	 * than an array, and it sends its results to a screen under the view action namespace instead
	 * of menu.
	 */
	private class ServiceBillingHistory extends
			AsyncTask<String, Void, Void> {
		private ProgressDialog dialog;

		public ServiceBillingHistory(DashboardActivity activity) {
			dialog = new ProgressDialog(activity);
		}

		@Override
		protected Void doInBackground(String... arg0) {
			WebServiceEngine engine = new WebServiceEngine();
			resultJSON = engine.getBillingHistory();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				boolean ok = resultJSON.getBoolean("ok");
				if (ok) {
					// getJSONObject throws if "bill" is an array or missing, which ends in the
					// generic error toast.
					JSONObject resultObject = resultJSON.getJSONObject("result")
							.getJSONObject("bill");
					Intent intent = new Intent(
							"ir.cydaro.partakcustomerRahanet.view.ViewBillingHistory");
					Bundle bundle = new Bundle();
					bundle.putString("billingHistory", resultObject.toString());
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent(
							"ir.cydaro.partakcustomerRahanet.view.ViewBillingHistory");
					Bundle bundle = new Bundle();
					bundle.putString("message", resultJSON.getString("msg"));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} catch (Exception e) {
				Toast.makeText(
						DashboardActivity.this,
						"خطا در ارتباط با سرور!",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {

			dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
			dialog.show();
		}
	}

	/**
	 * Message-inbox task; on success result.inbox is forwarded as a string under
	 * "messageInboxReport".
	 */
	private class MessageInboxCall extends AsyncTask<String, Void, Void> {
		private ProgressDialog dialog;

		public MessageInboxCall(DashboardActivity activity) {
			dialog = new ProgressDialog(activity);
		}

		@Override
		protected Void doInBackground(String... arg0) {
			WebServiceEngine engine = new WebServiceEngine();
			resultJSON = engine.messageInbox();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				boolean ok = resultJSON.getBoolean("ok");
				if (ok) {
					// The receiving screen gets the array re-serialized with toString and has to
					// parse it again.
					JSONArray resultObject = resultJSON.getJSONObject("result")
							.getJSONArray("inbox");
					Intent intent = new Intent(
							"ir.cydaro.partakcustomerRahanet.menu.MessageInbox");
					Bundle bundle = new Bundle();
					bundle.putString("messageInboxReport",
							resultObject.toString());
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent(
							"ir.cydaro.partakcustomerRahanet.menu.MessageInbox");
					Bundle bundle = new Bundle();
					bundle.putString("message", resultJSON.getString("msg"));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} catch (Exception e) {
				Toast.makeText(
						DashboardActivity.this,
						"خطا در ارتباط با سرور!",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {

			dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
			dialog.show();
		}
	}

	/**
	 * Service-list task, reached through the satellite menu item with id 1. result.services is
	 * forwarded under "serviceList".
	 */
	private class ServiceServiceListCall extends AsyncTask<String, Void, Void> {
		private ProgressDialog dialog;

		public ServiceServiceListCall(DashboardActivity activity) {
			dialog = new ProgressDialog(activity);
		}

		@Override
		protected Void doInBackground(String... arg0) {
			WebServiceEngine engine = new WebServiceEngine();
			resultJSON = engine.getServiceList();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				boolean ok = resultJSON.getBoolean("ok");
				if (ok) {
					JSONArray resultObject = resultJSON.getJSONObject("result")
							.getJSONArray("services");
					Intent intent = new Intent(
							"ir.cydaro.partakcustomerRahanet.menu.ByService");
					Bundle bundle = new Bundle();
					bundle.putString("serviceList", resultObject.toString());
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent(
							"ir.cydaro.partakcustomerRahanet.menu.ByService");
					Bundle bundle = new Bundle();
					bundle.putString("message", resultJSON.getString("msg"));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} catch (Exception e) {
				Toast.makeText(
						DashboardActivity.this,
						"خطا در ارتباط با سرور!",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {

			dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
			dialog.show();
		}
	}

	/**
	 * Traffic-list task, reached through the satellite menu item with id 3 (action code 3).
	 * result.services is forwarded to the ByTraffic screen.
	 */
	private class ServiceTrafficListCall extends AsyncTask<String, Void, Void> {
		private ProgressDialog dialog;

		public ServiceTrafficListCall(DashboardActivity activity) {
			dialog = new ProgressDialog(activity);
		}

		@Override
		protected Void doInBackground(String... arg0) {
			WebServiceEngine engine = new WebServiceEngine();
			resultJSON = engine.getTrafficList();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				boolean ok = resultJSON.getBoolean("ok");
				if (ok) {
					JSONArray resultObject = resultJSON.getJSONObject("result")
							.getJSONArray("services");
					Intent intent = new Intent(
							"ir.cydaro.partakcustomerRahanet.menu.ByTraffic");
					Bundle bundle = new Bundle();
					bundle.putString("trafficList", resultObject.toString());
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent(
							"ir.cydaro.partakcustomerRahanet.menu.ByTraffic");
					Bundle bundle = new Bundle();
					bundle.putString("message", resultJSON.getString("msg"));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} catch (Exception e) {
				Toast.makeText(
						DashboardActivity.this,
						"خطا در ارتباط با سرور!",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {

			dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
			dialog.show();
		}
	}

	/**
	 * Service-history task, reached from drawer position 4 (action code 1). result.history is
	 * forwarded under "serviceHistoryReport".
	 */
	private class ServiceHistoryCall extends AsyncTask<String, Void, Void> {
		private ProgressDialog dialog;

		public ServiceHistoryCall(DashboardActivity activity) {
			dialog = new ProgressDialog(activity);
		}

		@Override
		protected Void doInBackground(String... arg0) {
			WebServiceEngine engine = new WebServiceEngine();
			resultJSON = engine.serviceHistory();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				// Every task, this one included, follows one contract: "ok" true sends the payload
				// key, "ok" false sends "message", and any parse failure shows only a toast and
				// starts no screen.
				boolean ok = resultJSON.getBoolean("ok");
				if (ok) {
					JSONArray resultObject = resultJSON.getJSONObject("result")
							.getJSONArray("history");
					Intent intent = new Intent(
							"ir.cydaro.partakcustomerRahanet.menu.ServiceHistory");
					Bundle bundle = new Bundle();
					bundle.putString("serviceHistoryReport",
							resultObject.toString());
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent(
							"ir.cydaro.partakcustomerRahanet.menu.ServiceHistory");
					Bundle bundle = new Bundle();
					bundle.putString("message", resultJSON.getString("msg"));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} catch (Exception e) {
				Toast.makeText(
						DashboardActivity.this,
						"خطا در ارتباط با سرور!",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {

			dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
			dialog.show();
		}
	}
}
