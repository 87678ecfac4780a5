/*
 * Static helpers shared by the screens: an MD5 hex digest, date parsing and conversion between the
 * Persian and Gregorian calendars, thousands grouping for amounts, speed formatting, and building
 * server URLs. Every link is built from the one golestanUrl host, which is read once when the
 * class loads, so changing that setting moves all the links together.
 */
package ir.cydaro.partakcustomerGolestan.util;

import android.net.Uri;

import com.sahandrc.calendar.PersianCalendar;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utility{

    // the host comes from the "golestanUrl" setting, with the provider's address as default
    private static final String golestanUrl = System.getProperty("golestanUrl", "crm.provider.example");

    /**
     * Hashes the bytes of text in the platform default charset and returns the digest as 32
     * lowercase hex characters.
     */
    public static String makeMD5(String text){
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        assert md != null;
        md.update(text.getBytes());
        byte[] byteData = md.digest();

        //convert the byte to hex format method
        StringBuilder sb = new StringBuilder();
        for (byte aByteData : byteData) {
            // Adding 0x100 makes every value three hex digits, so substring(1) keeps a leading
            // zero: byte 0x0a becomes 0x10a, then "10a", then "0a".
            sb.append(Integer.toString((aByteData & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * Returns null when str does not match pattern, or when str or pattern is null. The Calendar
     * round trip gives back the same instant that was parsed.
     */
    public static Date parseDate(final String str, final String pattern) {
        Date date = null;
        try {
            SimpleDateFormat sm = new SimpleDateFormat(pattern);
            Date datesm = sm.parse(str);
            Calendar c = Calendar.getInstance();
            c.setTime(datesm);
            date = c.getTime();
        } catch (ParseException | NullPointerException ignored) {}
        return date;
    }

    /**
     * Takes a Persian date written as "year-month-day", for example "1399-01-01", and returns the
     * matching Gregorian day as "yyyy-MM-dd". It returns null for a null string, for fewer than
     * three fields, or for a field that is not a number.
     */
    public static String parseDateToGregorian(String str) {
        String date = null;
        try {
            SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd");
            // the fields are read as they are: a Gregorian parse would roll day 31 of a shorter month
            String[] fields = str.split("-");
            PersianCalendar pc = new PersianCalendar();
            pc.setPersianDate(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]), Integer.parseInt(fields[2]));
            date = sm.format(pc.getTime());
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException | NullPointerException ignored) {}
        return date;
    }

    public static String parseDateToPersian(Date d) {
        PersianCalendar pc = new PersianCalendar();
        // Date counts years from 1900, so 1900 is added back here. getMonth is already zero-based,
        // as Calendar.set expects, so it is passed unchanged.
        pc.set(d.getYear() + 1900, d.getMonth(), d.getDate());
        return pc.getPersianShortDate();
    }

    /**
     * Parses data as a double and groups the whole units by thousands, so "1234567" gives
     * "1,234,567" in a locale that uses commas. Fractions are rounded away by DecimalFormat's
     * default half-even mode. A null or non-numeric string throws.
     */
    public static String convertStringFormatToCurrency(String data) {
        double amount = Double.parseDouble(data);
        DecimalFormat formatter;
        formatter = new DecimalFormat("#,###");
        return formatter.format(amount);
    }

    /**
     * All of the link builders share the same host; only the payment and app-download links use
     * https.
     */
    public static String generateWebServiceLink() {
        return "http://" + golestanUrl + "/api/webservice/";

    }

    public static String generateDownloadNewVersionLink() {
        return "https://" + golestanUrl + "/androidservice/update/partakApp.apk";
    }

    public static String generateSpeedTestDownloadLink() {
        return "http://" + golestanUrl + "/androidservice/update/2M.txt";
    }

    public static String generateSpeedTestUploadLink() {
        return "http://" + golestanUrl + "/androidservice/uploadTest.php";
    }

    /**
     * Uri.encode escapes both ids, so characters such as & or = inside them cannot split the query
     * string.
     */
    public static String generatePaymentLink(String orderId, String customerId) {
        return "https://" + golestanUrl
                + "/beginpayment.php?androidpayment=1&orderid=" + Uri.encode(orderId)
                + "&customerid=" + Uri.encode(customerId);
    }

    /**
     * Below 1024 the speed is shown as a whole number with the smaller unit text. Otherwise it is
     * divided by 1024 and shown with up to two decimals, so 1536 gives "1.5" followed by the
     * larger unit text.
     */
    public static String SpeedCalculator(double speed) {
        String result;
        DecimalFormat decimalFormat;
        if (speed < 1024) {
            String pattern = "###";
            decimalFormat = new DecimalFormat(pattern);
            result = decimalFormat.format(speed) + "کیلوبیت بر ثانبه";
        } else {
            String pattern = "##.##";
            decimalFormat = new DecimalFormat(pattern);
            result = decimalFormat.format(speed / 1024) + "مگابیت بر ثانبه";
        }
        return result;
    }
}
