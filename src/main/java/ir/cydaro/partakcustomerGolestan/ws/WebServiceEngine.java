/*
 * Wraps each server action in one blocking request: every method builds a fresh list of form
 * parameters and hands it to Pofak.sendData, returning the JSONObject it produces, or null if
 * building or sending throws. Each request carries an "action" name and a "data" value, which is
 * either a JSON object serialised to a string or null. Every method except login also sends
 * Pofak.lina as "auth", so it sends whatever that static holds at call time; LoginActivity fills
 * it from the login reply. All methods overwrite the one nameValuePair field, so an instance holds
 * the parameters of its latest call only.
 */
package ir.cydaro.partakcustomerGolestan.ws;

import ir.cydaro.partakcustomerGolestan.ws.rest.Pofak;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WebServiceEngine {
	
	/**
	 * Replaced by a new list at the start of every method and never cleared otherwise, so two
	 * calls running at once on the same instance would share and overwrite it.
	 */
	List<NameValuePair> nameValuePair;

	/**
	 * Sends action "Login" with {"user","pass"} as the data string and no "auth" pair, so it can
	 * run before any token exists.
	 */
	public JSONObject login(String user, String pass) {
		JSONObject postJsonResult = null;
		try {
			nameValuePair = new ArrayList<>();
			nameValuePair.add(new BasicNameValuePair("action", "Login"));
			JSONObject data = new JSONObject();
			data.put("user", user);
			data.put("pass", pass);
			nameValuePair.add(new BasicNameValuePair("data", data.toString()));
			postJsonResult = Pofak.sendData(nameValuePair);
		} catch (Exception ex) {
			// postJsonResult is only assigned once sendData returns, so a failure in put or
			// sendData always yields null here; callers must treat null as an error.
			return postJsonResult;
		}
		return postJsonResult;
	}

	/**
	 * Unlike the methods with a data object, this builds the list outside the try, so only
	 * sendData is guarded; "data" is given a null value and how that is encoded is left to
	 * sendData.
	 */
	public JSONObject getCustomerInfo() {
		JSONObject postJsonResult = null;
		nameValuePair = new ArrayList<>();
		nameValuePair.add(new BasicNameValuePair("data", null));
		nameValuePair.add(new BasicNameValuePair("auth", Pofak.lina));
		nameValuePair.add(new BasicNameValuePair("action", "GetCustomerInfo"));
		try {
			postJsonResult = Pofak.sendData(nameValuePair);
		} catch (Exception ex) {
			return postJsonResult;
		}
		return postJsonResult;
	}
	
	/**
	 * Asks for one page of up to 2000 entries; per_page is put as the string "2000", so the data
	 * serialises as {"per_page":"2000"}, not as a number.
	 */
	public JSONObject serviceHistory() {
		JSONObject postJsonResult = null;
		try {
			nameValuePair = new ArrayList<>();
			nameValuePair.add(new BasicNameValuePair("auth", Pofak.lina));
			JSONObject data = new JSONObject();
			data.put("per_page", "2000");
			nameValuePair.add(new BasicNameValuePair("data", data.toString()));
			nameValuePair.add(new BasicNameValuePair("action", "GetServiceHistory"));
			postJsonResult = Pofak.sendData(nameValuePair);
		} catch (Exception ex) {
			return postJsonResult;
		}
		return postJsonResult;
	}
	
	/**
	 * Same shape as getCustomerInfo: no data object, so "data" is null and only sendData is inside
	 * the try.
	 */
	public JSONObject getBillingHistory() {
		JSONObject postJsonResult = null;
		nameValuePair = new ArrayList<>();
		nameValuePair.add(new BasicNameValuePair("auth", Pofak.lina));
		nameValuePair.add(new BasicNameValuePair("data", null));
		nameValuePair.add(new BasicNameValuePair("action", "GetBillingHistory"));
		try {
			postJsonResult = Pofak.sendData(nameValuePair);
		} catch (Exception ex) {
			return postJsonResult;
		}
		return postJsonResult;
	}
	
	/**
	 * Despite the method name, the action sent is "CalcServicePayPrice", with the caller's
	 * serviceID under "service"; a null serviceID is dropped by JSONObject.put, giving data "{}".
	 */
	public JSONObject getTrafficFactor(String serviceID) {
		JSONObject postJsonResult = null;
		try {
			nameValuePair = new ArrayList<>();
			nameValuePair.add(new BasicNameValuePair("auth", Pofak.lina));
			JSONObject data = new JSONObject();
			data.put("service", serviceID);
			nameValuePair.add(new BasicNameValuePair("data", data.toString()));
			nameValuePair.add(new BasicNameValuePair("action", "CalcServicePayPrice"));
			postJsonResult = Pofak.sendData(nameValuePair);
		} catch (Exception ex) {
			return postJsonResult;
		}
		return postJsonResult;
	}
	
	/**
	 * Ticket title goes out under "subject" and the text under "body" in the data string.
	 */
	public JSONObject sendTicket(String title, String body) {
		JSONObject postJsonResult = null;
		try {
			nameValuePair = new ArrayList<>();
			nameValuePair.add(new BasicNameValuePair("auth", Pofak.lina));
			JSONObject data = new JSONObject();
			data.put("subject", title);
			data.put("body", body);
			nameValuePair.add(new BasicNameValuePair("data", data.toString()));
			nameValuePair.add(new BasicNameValuePair("action", "RegisterTicket"));
			postJsonResult = Pofak.sendData(nameValuePair);
		} catch (Exception ex) {
			return postJsonResult;
		}
		return postJsonResult;
	}
	
	/**
	 * Looks up a payment by the caller's order code, sent as "order".
	 */
	public JSONObject getPaymentResult(String orderCode) {
		JSONObject postJsonResult = null;
		try {
			nameValuePair = new ArrayList<>();
			nameValuePair.add(new BasicNameValuePair("auth", Pofak.lina));
			JSONObject data = new JSONObject();
			data.put("order", orderCode);
			nameValuePair.add(new BasicNameValuePair("data", data.toString()));
			nameValuePair.add(new BasicNameValuePair("action", "GetPaymentResult"));
			postJsonResult = Pofak.sendData(nameValuePair);
		} catch (Exception ex) {
			return postJsonResult;
		}
		return postJsonResult;
	}

	/**
	 * Same 2000-row page request as serviceHistory, differing only in the action name.
	 */
	public JSONObject getTrafficList() {
		JSONObject postJsonResult = null;
		try {
			nameValuePair = new ArrayList<>();
			nameValuePair.add(new BasicNameValuePair("auth", Pofak.lina));
			JSONObject data = new JSONObject();
			data.put("per_page", "2000");
			nameValuePair.add(new BasicNameValuePair("data", data.toString()));
			nameValuePair.add(new BasicNameValuePair("action", "GetTrafficListForSales"));
			postJsonResult = Pofak.sendData(nameValuePair);
		} catch (Exception ex) {
			return postJsonResult;
		}
		return postJsonResult;
	}
	
	/**
	 * Same paging data as getTrafficList, with action "GetTimeTrafficListForSales".
	 */
	public JSONObject getTimeTrafficList() {
		JSONObject postJsonResult = null;
		try {
			nameValuePair = new ArrayList<>();
			nameValuePair.add(new BasicNameValuePair("auth", Pofak.lina));
			JSONObject data = new JSONObject();
			data.put("per_page", "2000");
			nameValuePair.add(new BasicNameValuePair("data", data.toString()));
			nameValuePair.add(new BasicNameValuePair("action", "GetTimeTrafficListForSales"));
			postJsonResult = Pofak.sendData(nameValuePair);
		} catch (Exception ex) {
			return postJsonResult;
		}
		return postJsonResult;
	}
	
	/**
	 * Same paging data again, with action "GetServiceListForSales".
	 */
	public JSONObject getServiceList() {
		JSONObject postJsonResult = null;
		try {
			nameValuePair = new ArrayList<>();
			nameValuePair.add(new BasicNameValuePair("auth", Pofak.lina));
			JSONObject data = new JSONObject();
			data.put("per_page", "2000");
			nameValuePair.add(new BasicNameValuePair("data", data.toString()));
			nameValuePair.add(new BasicNameValuePair("action", "GetServiceListForSales"));
			postJsonResult = Pofak.sendData(nameValuePair);
		} catch (Exception ex) {
			return postJsonResult;
		}
		return postJsonResult;
	}
	
	/**
	 * Inbox fetch, also limited to one page of 2000.
	 */
	public JSONObject messageInbox() {
		JSONObject postJsonResult = null;
		try {
			nameValuePair = new ArrayList<>();
			nameValuePair.add(new BasicNameValuePair("auth", Pofak.lina));
			JSONObject data = new JSONObject();
			data.put("per_page", "2000");
			nameValuePair.add(new BasicNameValuePair("data", data.toString()));
			nameValuePair.add(new BasicNameValuePair("action", "GetInbox"));
			postJsonResult = Pofak.sendData(nameValuePair);
		} catch (Exception ex) {
			return postJsonResult;
		}
		return postJsonResult;
	}
	
	/**
	 * Both passwords are sent in the data string as "oldpass" and "newpass".
	 */
	public JSONObject changeNetPassword(String oldPass, String newPass) {
		JSONObject postJsonResult = null;
		try {
			nameValuePair = new ArrayList<>();
			nameValuePair.add(new BasicNameValuePair("auth", Pofak.lina));
			JSONObject data = new JSONObject();
			data.put("oldpass", oldPass);
			data.put("newpass", newPass);
			nameValuePair.add(new BasicNameValuePair("data", data.toString()));
			nameValuePair.add(new BasicNameValuePair("action", "ChangeNetPass"));
			postJsonResult = Pofak.sendData(nameValuePair);
		} catch (Exception ex) {
			return postJsonResult;
		}
		return postJsonResult;
	}
	
	/**
	 * No data object; "data" is null and list building is outside the try.
	 */
	public JSONObject activeReservedService() {
		JSONObject postJsonResult = null;
		nameValuePair = new ArrayList<>();
		nameValuePair.add(new BasicNameValuePair("auth", Pofak.lina));
		nameValuePair.add(new BasicNameValuePair("data", null));
		nameValuePair.add(new BasicNameValuePair("action","ActiveReservedService"));
		try {
			postJsonResult = Pofak.sendData(nameValuePair);
		} catch (Exception ex) {
			return postJsonResult;
		}
		return postJsonResult;
	}
	
	/**
	 * Same no-data pattern as activeReservedService, action "GetReserveInfo".
	 */
	public JSONObject getServiceReserveInfo() {
		JSONObject postJsonResult = null;
		nameValuePair = new ArrayList<>();
		nameValuePair.add(new BasicNameValuePair("auth", Pofak.lina));
		nameValuePair.add(new BasicNameValuePair("data", null));
		nameValuePair.add(new BasicNameValuePair("action", "GetReserveInfo"));
		try {
			postJsonResult = Pofak.sendData(nameValuePair);
		} catch (Exception ex) {
			return postJsonResult;
		}
		return postJsonResult;
	}
	
	/**
	 * Includes "auth" like the other calls, so it sends the current Pofak.lina value even if no
	 * login has happened yet; the mobile number goes under "mobile".
	 */
	public JSONObject forgetPassword(String mobileNumber) {
		JSONObject postJsonResult = null;
		try {
			nameValuePair = new ArrayList<>();
			nameValuePair.add(new BasicNameValuePair("auth", Pofak.lina));
			JSONObject data = new JSONObject();
			data.put("mobile", mobileNumber);
			nameValuePair.add(new BasicNameValuePair("data", data.toString()));
			nameValuePair.add(new BasicNameValuePair("action", "ResetPanelPassword"));
			postJsonResult = Pofak.sendData(nameValuePair);
		} catch (Exception ex) {
			return postJsonResult;
		}
		return postJsonResult;
	}
	
	public JSONObject userUsageReport() {
		JSONObject postJsonResult = null;
		try {
			nameValuePair = new ArrayList<>();
			nameValuePair.add(new BasicNameValuePair("auth", Pofak.lina));
			JSONObject data = new JSONObject();
			// days is put as the int 7, so it serialises as a JSON number ({"days":7}), unlike the
			// string per_page values above.
			data.put("days", 7);
			nameValuePair.add(new BasicNameValuePair("data", data.toString()));
			nameValuePair.add(new BasicNameValuePair("action", "GetCreditUsage"));
			postJsonResult = Pofak.sendData(nameValuePair);
		} catch (Exception ex) {
			return postJsonResult;
		}
		return postJsonResult;
	}
	
	/**
	 * Used by LoginActivity right after login; the caller reads result.version from the reply.
	 */
	public JSONObject checkVersion() {
		JSONObject postJsonResult = null;
		nameValuePair = new ArrayList<>();
		nameValuePair.add(new BasicNameValuePair("auth", Pofak.lina));
		nameValuePair.add(new BasicNameValuePair("data", null));
		nameValuePair.add(new BasicNameValuePair("action","GetLatestVersion"));
		try {
			postJsonResult = Pofak.sendData(nameValuePair);
		} catch (Exception ex) {
			return postJsonResult;
		}
		return postJsonResult;
	}

}
