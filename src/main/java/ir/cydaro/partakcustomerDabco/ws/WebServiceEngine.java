/*
 * Builds one request per server action, sends it through Pofak.sendData and returns the JSON reply
 * as it comes back. Each method refills the shared valuePairList field with three name/value
 * pairs. "action" names the server operation. "data" holds a JSON-encoded argument object, or null
 * when the action takes no argument. "auth" carries the static Pofak.lina in every method except
 * login, which sends no auth pair, and checkVersion, which sends it as null. Pofak.lina is read
 * when the method runs, so these requests carry whatever token was stored last. Any exception
 * thrown while building or sending is swallowed, and the method then returns null, so callers must
 * expect a null reply.
 */
package ir.cydaro.partakcustomerDabco.ws;

import ir.cydaro.partakcustomerGolestan.ws.rest.Pofak;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Apart from valuePairList, nothing is kept between calls, so callers such as LoginActivity create
 * a new instance for each request.
 */
public class WebServiceEngine {
	/**
	 * Replaced by a fresh list at the start of every method, so it only ever holds the parameters
	 * of the request built most recently.
	 */
	List<NameValuePair> valuePairList;

	/**
	 * Sends the user name, the password and a fixed client version inside data, with no auth pair
	 * because no token exists yet. The caller reads ok, message and result.token from the reply.
	 */
	public JSONObject login(String user, String password) {
		JSONObject resultObject = null;
		try {
			valuePairList = new ArrayList<>();
			valuePairList.add(new BasicNameValuePair("action", "Login"));

			JSONObject data = new JSONObject();
			data.put("user", user);
			data.put("pass", password);
			// The same version literal is sent by forgetPassword; the server receives it as part
			// of data, not as a separate pair.
			data.put("version", "5.1.1");
			valuePairList.add(new BasicNameValuePair("data", data
					.toString()));

			resultObject = Pofak.sendData(valuePairList);

		} catch (Exception e) {
		}
		return resultObject;
	}

	/**
	 * Unlike the methods that build a data object, the list is assembled outside the try block, so
	 * only a failure in sendData is caught. The data pair carries a null value rather than an
	 * empty JSON object.
	 */
	public JSONObject getCustomerInfo() {
		JSONObject resultObject = null;
		valuePairList = new ArrayList<>();
		valuePairList.add(new BasicNameValuePair("data",null));
		valuePairList.add(new BasicNameValuePair("auth", Pofak.lina));
		valuePairList.add(new BasicNameValuePair("action","GetCustomerInfo"));

		try {
			resultObject = Pofak.sendData(valuePairList);
		} catch (Exception e) {
		}

		return resultObject;
	}

	/**
	 * Asks for a single page of up to 2000 entries in one request. per_page is put as the string
	 * "2000", so it is serialised as a JSON string rather than a number.
	 */
	public JSONObject serviceHistory() {
		JSONObject resultObject = null;
		try {
			valuePairList = new ArrayList<>();
			valuePairList.add(new BasicNameValuePair("auth", Pofak.lina));

			JSONObject data = new JSONObject();
			data.put("per_page", "2000");
			valuePairList.add(new BasicNameValuePair("data", data
					.toString()));

			valuePairList.add(new BasicNameValuePair("action",
					"GetServiceHistory"));

			resultObject = Pofak.sendData(valuePairList);
		}

		catch (Exception e) {
		}
		return resultObject;
	}

	public JSONObject getBillingHistory() {
		JSONObject resultObject = null;
		valuePairList = new ArrayList<>();
		valuePairList.add(new BasicNameValuePair("auth", Pofak.lina));
		valuePairList.add(new BasicNameValuePair("data", null));
		valuePairList.add(new BasicNameValuePair("action", "GetBillingHistory"));

		try {
			resultObject = Pofak.sendData(valuePairList);
		}

		catch (Exception e) {
		}

		return resultObject;
	}

	/**
	 * Sends action CalcServicePayPrice with the id under the key "service". A null serviceId
	 * leaves the key out entirely, because JSONObject.put removes a key whose value is null.
	 */
	public JSONObject getTrafficFactor(String serviceId) {
		JSONObject resultObject = null;
		try {
			valuePairList = new ArrayList<>();
			valuePairList.add(new BasicNameValuePair("auth", Pofak.lina));

			JSONObject data = new JSONObject();
			data.put("service", serviceId);
			valuePairList.add(new BasicNameValuePair("data", data
					.toString()));

			valuePairList.add(new BasicNameValuePair("action",
					"CalcServicePayPrice"));

			resultObject = Pofak.sendData(valuePairList);
		}

		catch (Exception e) {
		}
		return resultObject;
	}

	/**
	 * Subject and body travel together in one JSON object under data. As with serviceId, a null
	 * argument drops its key instead of sending an empty value.
	 */
	public JSONObject sendTicket(String subject, String body) {
		JSONObject resultObject = null;
		try {
			valuePairList = new ArrayList<>();
			valuePairList.add(new BasicNameValuePair("auth", Pofak.lina));

			JSONObject data = new JSONObject();
			data.put("subject", subject);
			data.put("body", body);
			valuePairList.add(new BasicNameValuePair("data", data
					.toString()));
			valuePairList.add(new BasicNameValuePair("action",
					"RegisterTicket"));

			resultObject = Pofak.sendData(valuePairList);
		}

		catch (Exception e) {
		}

		return resultObject;

	}

	/**
	 * The order id is sent under the key "order", and the server's reply for it is returned
	 * unchanged.
	 */
	public JSONObject getPaymentResult(String orderId) {
		JSONObject resultObject = null;
		try {
			valuePairList = new ArrayList<>();
			valuePairList.add(new BasicNameValuePair("auth", Pofak.lina));

			JSONObject data = new JSONObject();
			data.put("order", orderId);
			valuePairList.add(new BasicNameValuePair("data", data
					.toString()));
			valuePairList.add(new BasicNameValuePair("action",
					"GetPaymentResult"));

			resultObject = Pofak.sendData(valuePairList);
		}

		catch (Exception e) {
		}

		return resultObject;

	}

	/**
	 * Same single-page request shape as serviceHistory (per_page "2000"), differing only in the
	 * action name.
	 */
	public JSONObject getTrafficList() {
		JSONObject resultObject = null;
		try {
			valuePairList = new ArrayList<>();
			valuePairList.add(new BasicNameValuePair("auth", Pofak.lina));

			JSONObject data = new JSONObject();
			data.put("per_page", "2000");
			valuePairList.add(new BasicNameValuePair("data", data
					.toString()));
			valuePairList.add(new BasicNameValuePair("action",
					"GetTrafficListForSales"));

			resultObject = Pofak.sendData(valuePairList);
		}

		catch (Exception e) {
		}

		return resultObject;

	}

	/**
	 * Same per_page request as getTrafficList, with action GetTimeTrafficListForSales.
	 */
	public JSONObject getTimeTrafficList() {
		JSONObject resultObject = null;
		try {
			valuePairList = new ArrayList<>();
			valuePairList.add(new BasicNameValuePair("auth", Pofak.lina));

			JSONObject data = new JSONObject();
			data.put("per_page", "2000");
			valuePairList.add(new BasicNameValuePair("data", data
					.toString()));
			valuePairList.add(new BasicNameValuePair("action",
					"GetTimeTrafficListForSales"));

			resultObject = Pofak.sendData(valuePairList);
		}

		catch (Exception e) {
		}

		return resultObject;

	}

	/**
	 * Same per_page request, with action GetServiceListForSales.
	 */
	public JSONObject getServiceList() {
		JSONObject resultObject = null;
		try {
			valuePairList = new ArrayList<>();
			valuePairList.add(new BasicNameValuePair("auth", Pofak.lina));

			JSONObject data = new JSONObject();
			data.put("per_page", "2000");
			valuePairList.add(new BasicNameValuePair("data", data
					.toString()));
			valuePairList.add(new BasicNameValuePair("action",
					"GetServiceListForSales"));

			resultObject = Pofak.sendData(valuePairList);
		}

		catch (Exception e) {
		}

		return resultObject;

	}

	/**
	 * Same per_page request, with action GetInbox.
	 */
	public JSONObject messageInbox() {
		JSONObject resultObject = null;
		try {
			valuePairList = new ArrayList<>();
			valuePairList.add(new BasicNameValuePair("auth", Pofak.lina));

			JSONObject data = new JSONObject();
			data.put("per_page", "2000");
			valuePairList.add(new BasicNameValuePair("data", data
					.toString()));
			valuePairList.add(new BasicNameValuePair("action", "GetInbox"));

			resultObject = Pofak.sendData(valuePairList);
		}

		catch (Exception e) {
		}

		return resultObject;
	}

	/**
	 * Both passwords go in one data object under the keys "oldpass" and "newpass", alongside the
	 * current token.
	 */
	public JSONObject changeNetPassword(String oldPassword, String newPassword) {

		JSONObject resultObject = null;
		try {
			valuePairList = new ArrayList<>();
			valuePairList.add(new BasicNameValuePair("auth", Pofak.lina));

			JSONObject data = new JSONObject();
			data.put("oldpass", oldPassword);
			data.put("newpass", newPassword);
			valuePairList.add(new BasicNameValuePair("data", data
					.toString()));
			valuePairList.add(new BasicNameValuePair("action",
					"ChangeNetPass"));

			resultObject = Pofak.sendData(valuePairList);
		}

		catch (Exception e) {
		}
		return resultObject;
	}

	/**
	 * Takes no argument, so data is null. The list is built outside the try block, as in
	 * getCustomerInfo.
	 */
	public JSONObject activeReservedService() {
		JSONObject resultObject = null;
		valuePairList = new ArrayList<>();
		valuePairList.add(new BasicNameValuePair("auth", Pofak.lina));
		valuePairList.add(new BasicNameValuePair("data", null));
		valuePairList.add(new BasicNameValuePair("action",
				"ActiveReservedService"));

		try {
			resultObject = Pofak.sendData(valuePairList);
		}

		catch (Exception e) {
		}
		return resultObject;

	}

	/**
	 * Same no-argument shape as activeReservedService, with action GetReserveInfo.
	 */
	public JSONObject getServiceReserveInfo() {
		JSONObject resultObject = null;
		valuePairList = new ArrayList<>();
		valuePairList.add(new BasicNameValuePair("auth", Pofak.lina));
		valuePairList.add(new BasicNameValuePair("data", null));
		valuePairList.add(new BasicNameValuePair("action", "GetReserveInfo"));

		try {
			resultObject = Pofak.sendData(valuePairList);
		}

		catch (Exception e) {
		}

		return resultObject;

	}

	/**
	 * Attaches whatever Pofak.lina holds at that moment, even though the user name and mobile
	 * number are sent in data. It also sends the same version literal as login.
	 */
	public JSONObject forgetPassword(String user, String mobile) {
		JSONObject resultObject = null;
		try {
			valuePairList = new ArrayList<>();
			valuePairList.add(new BasicNameValuePair("auth", Pofak.lina));

			JSONObject data = new JSONObject();
			data.put("user", user);
			data.put("mobile", mobile);
			data.put("version", "5.1.1");
			valuePairList.add(new BasicNameValuePair("data", data
					.toString()));
			valuePairList.add(new BasicNameValuePair("action",
					"ResetPanelPassword"));

			resultObject = Pofak.sendData(valuePairList);
		}

		catch (Exception e) {
		}
		return resultObject;

	}

	/**
	 * days is put as the integer 7, so it serialises as a JSON number, unlike the per_page strings
	 * used elsewhere.
	 */
	public JSONObject userUsageReport() {
		JSONObject resultObject = null;
		try {
			valuePairList = new ArrayList<>();
			valuePairList.add(new BasicNameValuePair("auth", Pofak.lina));

			JSONObject data = new JSONObject();
			data.put("days",7);
			valuePairList.add(new BasicNameValuePair("data", data
					.toString()));
			valuePairList.add(new BasicNameValuePair("action",
					"GetCreditUsage"));

			resultObject = Pofak.sendData(valuePairList);
		}

		catch (Exception e) {
		}

		return resultObject;

	}

	/**
	 * Both auth and data are null, so this request does not depend on any stored token.
	 * LoginActivity still only calls it after a successful login.
	 */
	public JSONObject checkVersion() {
		JSONObject resultObject = null;
		valuePairList = new ArrayList<>();
		valuePairList.add(new BasicNameValuePair("auth", null));
		valuePairList.add(new BasicNameValuePair("data", null));
		valuePairList.add(new BasicNameValuePair("action",
				"GetLatestVersion"));

		try {
			resultObject = Pofak.sendData(valuePairList);
		}

		catch (Exception e) {
		}

		return resultObject;

	}

}
