/*
 * Login screen that chains three background tasks: LoginWS sends the credentials and stores the
 * returned token in Pofak.lina, CheckVersionCall compares the server's version with a fixed
 * string, and AsyncCallWS loads customer details into the "CustomerInfo" preferences and opens the
 * dashboard. Each task starts the next from its onPostExecute, and all three pass data through the
 * shared resultObject field. On a version mismatch an update dialog is shown; its download button
 * starts Downloader, which saves an APK to internal storage with progress in a notification. The
 * installer is launched only if the file's package name and signatures match the installed app.
 */
package ir.cydaro.partakcustomerRahanet;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.cydaro.partakcustomerRahanet.util.Utility;
import ir.cydaro.partakcustomerGolestan.ws.WebServiceEngine;
import ir.cydaro.partakcustomerGolestan.ws.rest.Pofak;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	EditText etUsername, etPassword;
	Button btnLogin;
	TextView btn_forget_password;
	TextView ivUser, ivPassword;
	/**
	 * The update dialog; stays null until exitDialogGenerator creates it, and the btn_download
	 * branch of onClick dismisses it.
	 */
	private Dialog dialog;
	/**
	 * Written by each task's doInBackground and read in its onPostExecute; the reads never overlap
	 * because the next task only starts after the previous task's onPostExecute has read the
	 * field.
	 */
	private JSONObject resultObject;
	/**
	 * Both notification fields are set in displayNotificationOne before Downloader starts, and all
	 * of Downloader's UI callbacks use them.
	 */
	private NotificationCompat.Builder mBuilder;
	private NotificationManager mNotifyManager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// Must run before the listeners are attached, because it assigns btnLogin and
		// btn_forget_password.
		this.initialize();

		this.btnLogin.setOnClickListener(this);
		btn_forget_password.setOnClickListener(this);
	}

	/**
	 * Loads fonts, binds views and sets icon glyphs. It pre-fills the fields from "CustomerInfo"
	 * only when "savePasswd" in "settingPref" is true; crmpass there is "" unless saving was on at
	 * the last successful login.
	 */
	private void initialize() {
		SharedPreferences sp = getSharedPreferences("CustomerInfo", MODE_PRIVATE);
		Typeface fontFormat = Typeface.createFromAsset(getAssets(), "BYekan.ttf");
		Typeface iconFormat=Typeface.createFromAsset(getAssets(),"fontawesome-webfont.ttf");
		TextView tvCustomer = (TextView) this.findViewById(R.id.tvCustomer);
		tvCustomer.setTypeface(fontFormat);
		TextView tvSamane = (TextView) this.findViewById(R.id.tvSamane);
		tvSamane.setTypeface(fontFormat);
		this.btnLogin = (Button) this.findViewById(R.id.btnLogin);
		this.btnLogin.setTypeface(fontFormat);
		btn_forget_password = (TextView) this.findViewById(R.id.btn_forget_password);
		btn_forget_password.setTypeface(fontFormat);
		this.etUsername = (EditText) this.findViewById(R.id.etUsername);
		this.etPassword = (EditText) this.findViewById(R.id.etPassword);
		this.ivUser=(TextView) this.findViewById(R.id.ivUser);
		this.ivUser.setTypeface(iconFormat);
		this.ivUser.setText(R.string.font_user_login_icon);
		this.ivPassword=(TextView) this.findViewById(R.id.ivPassword);
		this.ivPassword.setTypeface(iconFormat);
		this.ivPassword.setText(R.string.font_key_icon);

		SharedPreferences spSetting = getSharedPreferences("settingPref", MODE_PRIVATE);
		boolean isChecked = spSetting.getBoolean("savePasswd", false);
		if (isChecked) {
			this.etUsername.setText(sp.getString("crmuser", ""));
			this.etPassword.setText(sp.getString("crmpass", ""));
		}

	}


	/**
	 * Also handles the update dialog's two buttons, because exitDialogGenerator registers this
	 * activity as their listener.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.btnLogin:
				LoginWS loginWS=new LoginWS(this,v);
				loginWS.execute();
				break;

			case R.id.btn_forget_password:
				Intent intent=new Intent("ir.cydaro.partakcustomerRahanet.menu.ForgetPassword");
				startActivity(intent);
				break;

			case R.id.btn_cancel:
				// Ends the whole process with status 1 rather than just closing the dialog.
				System.exit(1);
				break;

			case R.id.btn_download:
				// Hides the dialog before the download starts, so progress shows only in the
				// notification.
				dialog.dismiss();
				displayNotificationOne();
				break;

			default:
				break;
		}
	}

	/**
	 * Notification id 1 is reused by every Downloader callback, so each update replaces the same
	 * notification.
	 */
	protected void displayNotificationOne() {
		mNotifyManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle("دانلود پارتاک").setContentText("درحال دانلود نسخه جدید").setSmallIcon(R.mipmap.logo);

		Downloader downloader = new Downloader();
		downloader.execute(Utility.generateDownloadNewVersionLink());
	}

	/**
	 * Returns null on success and the exception text on failure; onPostExecute chooses its final
	 * message by testing for null.
	 */
	private class Downloader extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mBuilder.setProgress(100, 0, false);
			mNotifyManager.notify(1, mBuilder.build());
		}

		@Override
		protected String doInBackground(String... f_url) {
			int count;
			try {
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
				// This connection is used only for the length, which is -1 when the server gives
				// none; the bytes are read through a second connection opened by url.openStream.
				int lenghtOfFile = conection.getContentLength();
				InputStream input = new BufferedInputStream(url.openStream(), 8192);
				File file = new File(getFilesDir(), "partakApp.apk");
				OutputStream output = new FileOutputStream(file);
				byte data[] = new byte[1024];
				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					output.write(data, 0, count);
					// Skips progress when the length is unknown, avoiding a division by zero or a
					// negative value.
					if (lenghtOfFile > 0) {
						// total is a long, so total*100 cannot overflow; for example 250000 of
						// 1000000 bytes gives 25.
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					}
				}
				output.flush();
				output.close();
				input.close();
				// Checked only after the streams are closed, so the whole file is examined; on a
				// mismatch the file is deleted and the exception goes to the catch, giving the
				// toast and the failure notification.
				if (!hasSameSignature(file)) {
					file.delete();
					throw new IllegalStateException();
				}
				// The second argument false makes the file readable by all, not only its owner, so
				// the installer can open it from this app's private directory.
				file.setReadable(true, false);
				//اجرای فایل apk بعد از دانلود
				Intent intent = new Intent(Intent.ACTION_VIEW);
				//فایل خروجی در حافظه داخلی برنامه
				intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				// toasts must be shown on the main thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(LoginActivity.this,"خطا در ارتباط با سرور!",Toast.LENGTH_LONG).show();
					}
				});
				// A non-null result is what marks failure for onPostExecute.
				return e.toString();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// The percent string from publishProgress is parsed back to an int; max stays 100 and
			// the bar is determinate.
			mBuilder.setProgress(100, Integer.parseInt(progress[0]), false);
			mNotifyManager.notify(1, mBuilder.build());
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mBuilder.setContentText(result == null ? "اتمام دانلود" : "خطا در دانلود");
			// Removes the progress bar
			mBuilder.setProgress(0, 0, false);
			mNotifyManager.notify(1, mBuilder.build());
		}
	}

	/**
	 * The token from result.token is stored before CheckVersionCall starts, so later calls send it
	 * as "auth".
	 */
	private class LoginWS extends AsyncTask<String, Void, Void> {
		LoginActivity loginActivity;
		View v;
		private ProgressDialog dialog;

		public LoginWS(LoginActivity activity, View view) {
			this.loginActivity=activity;
			v=view;
			dialog = new ProgressDialog(activity);
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			WebServiceEngine engine = new WebServiceEngine();
			resultObject = engine.login(etUsername.getText().toString(), etPassword.getText().toString());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				// If login returned null, this throws a NullPointerException, and the catch shows
				// the wrong-credentials toast for network failures too.
				if (resultObject.getBoolean("ok")) {
					Pofak.lina = resultObject.getJSONObject("result").getString("token");
					CheckVersionCall checkVersionCall=new CheckVersionCall(loginActivity,v);
					checkVersionCall.execute();
				} else {
					// Shows the server's own message when "ok" is false.
					Toast.makeText(LoginActivity.this, resultObject.getString("message"), Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
				Toast.makeText(LoginActivity.this, "نام کاربری و یا کلمه عبور اشتباه است!", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Holds the activity and clicked view so it can build the update dialog or start AsyncCallWS.
	 */
	private class CheckVersionCall extends AsyncTask<String, Void, Void>
	{
		private LoginActivity loginActivity;
		private View v;
		private ProgressDialog dialog;

		public CheckVersionCall(LoginActivity activity,View view)
		{
			this.dialog=new ProgressDialog(activity);
			this.loginActivity=activity;
			this.v=view;
		}

		@Override
		protected Void doInBackground(String... params) {
			WebServiceEngine engine = new WebServiceEngine();
			resultObject = engine.checkVersion();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				if (resultObject.getBoolean("ok")) {
					// The check is exact string equality, so any server value other than exactly
					// "5.0.0" opens the update dialog, whether it is higher or lower, such as
					// "5.0".
					String version = "5.0.0";
					String versionWebServ = resultObject.getJSONObject("result").getString("version");
					if (!version.equals(versionWebServ)) {
						exitDialogGenerator(v);
					} else {
						AsyncCallWS task = new AsyncCallWS(loginActivity);
						task.execute();
					}
				} else {
					Toast.makeText(LoginActivity.this, resultObject.getString("message"), Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(LoginActivity.this, "خطا در ارتباط با سرور!", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
			dialog.show();
		}
	}

	/**
	 * Reached only when the versions match; it loads customer data and, on success, replaces this
	 * screen with the dashboard.
	 */
	private class AsyncCallWS extends AsyncTask<String, Void, Void> {
		private ProgressDialog dialog;

		public AsyncCallWS(LoginActivity activity) {
			dialog = new ProgressDialog(activity);
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			WebServiceEngine engine = new WebServiceEngine();
			resultObject = engine.getCustomerInfo();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				if (resultObject.getBoolean("ok")) 
				{
					// Missing keys make getJSONObject throw, which falls into the catch and shows
					// the no-internet toast.
					JSONObject userInfo = resultObject.getJSONObject("result").getJSONObject("userInfo");
					JSONObject accounting = resultObject.getJSONObject("result").getJSONObject("accounting");
					// Only the entry keyed "Service_1" is read, so data for any other services in
					// the reply is ignored.
					JSONObject service = resultObject.getJSONObject("result").getJSONObject("services")
							.getJSONObject("Service_1");
					SharedPreferences settings = getSharedPreferences("CustomerInfo", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("crmuser", etUsername.getText().toString());
					// the password is kept only when the user has turned on saving it (Setting)
					editor.putString("crmpass", getSharedPreferences("settingPref", MODE_PRIVATE).getBoolean("savePasswd", false)
							? etPassword.getText().toString() : "");
					editor.putString("fullName", userInfo.getString("name"));
					editor.putString("serviceName", service.getString("name"));
					editor.putString("tel", userInfo.getString("tel"));
					editor.putBoolean("online", accounting.getBoolean("online"));
					editor.putString("deposit", (accounting.getString("deposit")));
					// Strips every backslash from the value before it is stored.
					editor.putString("expireDate", accounting.getString("expireDate").replace("\\", ""));
					editor.putString("netPassword", accounting.getString("netPass"));
					editor.putString("totalCredit", service.getString("credit"));
					editor.putString("remainCredit", accounting.getString("credit"));
					editor.putString("serviceType", userInfo.getString("type"));
					editor.putString("totalDay", service.getString("days"));
					editor.putString("remainDays", accounting.getString("remainDays"));
					// apply updates the in-memory preferences at once and writes to disk in the
					// background.
					editor.apply();

					Intent intent = new Intent("ir.cydaro.partakcustomerRahanet.DashboardActivity");
					startActivity(intent);
					// Finishing removes the login screen, so Back from the dashboard does not
					// return here.
					finish();
				} else {
					Toast.makeText(LoginActivity.this, resultObject.getString("message"), Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
				Toast.makeText(LoginActivity.this, "ارتباط با اینترنت برقرار نیست!", Toast.LENGTH_LONG).show();
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns false if the archive cannot be parsed or has no signatures, if its package name
	 * differs from this app's, or if the installed signature array differs; Arrays.equals compares
	 * the arrays element by element and in order.
	 */
	private boolean hasSameSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// NameNotFoundException cannot normally occur for the app's own package; it is caught
			// and treated as a mismatch.
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Assigns the dialog field so the btn_download branch in onClick can dismiss it later.
	 */
	private void exitDialogGenerator(View view)
	{
		Typeface fontFormat = Typeface.createFromAsset(getAssets(), "BYekan.ttf");
		dialog=new Dialog(view.getContext());
		dialog.setContentView(R.layout.download_dialog);

		TextView txt_exit=(TextView)dialog.findViewById(R.id.txt_exit);
		txt_exit.setTypeface(fontFormat);

		Button dialogExit = (Button) dialog.findViewById(R.id.btn_download);
		dialogExit.setTypeface(fontFormat);
		Button dialogCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		dialogCancel.setTypeface(fontFormat);

		// both buttons are handled in onClick
		dialogExit.setOnClickListener(this);
		dialogCancel.setOnClickListener(this);
		// Shown without further state; the cancel button exits the process and the download button
		// starts displayNotificationOne.
		dialog.show();
	}
}
