package ir.cydaro.partakcustomerGolestan.ws.rest;

import ir.cydaro.partakcustomerGolestan.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Posts the pairs to the CRM web service and returns its reply. lina holds the token of the
 * logged-in customer, sent as "auth" by every call after login.
 */
public class Pofak {

	public static String lina;

	public static JSONObject sendData(List<NameValuePair> nameValuePairs) throws Exception {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : nameValuePairs) {
			// a pair without a value is left out of the form
			if (pair.getValue() == null) {
				continue;
			}
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(
				Utility.generateWebServiceLink()).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream output = connection.getOutputStream();
			output.write(form.toString().getBytes("UTF-8"));
			output.close();

			InputStream input = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = input.read(buffer)) != -1) {
				reply.write(buffer, 0, count);
			}
			input.close();
			return new JSONObject(reply.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}
}
