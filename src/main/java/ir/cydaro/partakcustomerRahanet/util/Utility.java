/*
 * Static helpers with no shared state except one host read at class load: an MD5 hex digest, date
 * parsing, Persian–Gregorian date conversion, thousands grouping of numeric strings, the app's
 * download, speed-test and payment URLs, and a speed label.
 */
package ir.cydaro.partakcustomerRahanet.util;

import android.net.Uri;

import com.sahandrc.calendar.PersianCalendar;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utility {

    // the host comes from the "rahanetUrl" setting, with the provider's address as default
    private static final String rahanetUrl = System.getProperty("rahanetUrl", "203.0.113.25");

    /**
     * Returns 32 lowercase hex digits, two per digest byte; a null value throws
     * NullPointerException.
     */
    public static String makeMD5(String value) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        assert md != null;
        md.update(value.getBytes());
        byte[] array = md.digest();
        StringBuilder sb = new StringBuilder();
        for (byte anArray : array) {
            // Adding 0x100 forces three hex digits so substring(1) keeps the leading zero: byte
            // 0x0A gives 266, "10a", then "0a".
            sb.append(Integer.toString((anArray & 0xFF) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * Returns null instead of throwing when parsing fails or when either argument is null.
     */
    public static Date parseDate(String stringDate, String pattern){
        Date DtResult = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            Date myDate = sdf.parse(stringDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(myDate);
            DtResult = cal.getTime();
        } catch (ParseException | NullPointerException e) {
        }
        return DtResult;
    }

    /**
     * Reads a Persian date as dash-separated year, month and day and returns that day as a
     * Gregorian "yyyy-MM-dd" string, or null when the input is null, has fewer than three parts or
     * has a non-numeric part.
     */
    public static String parseDateToGregorian(String stringDate){
        String result = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // the fields are read as they are: a Gregorian parse would roll day 31 of a shorter month
            String[] fields = stringDate.split("-");

            PersianCalendar persianCalendar = new PersianCalendar();
            persianCalendar.setPersianDate(Integer.parseInt(fields[0]),
                    Integer.parseInt(fields[1]), Integer.parseInt(fields[2]));

            result = sdf.format(persianCalendar.getTime());
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException | NullPointerException e) {
        }
        return result;
    }

    public static String parseDateToPersian(Date date) {
        PersianCalendar persianCalendar = new PersianCalendar();
        // getYear counts from 1900, hence the addition; getMonth is zero-based and passes through
        // unchanged, and the input's time of day is not used.
        persianCalendar.set(date.getYear() + 1900, date.getMonth(), date.getDate());
        return persianCalendar.getPersianShortDate();
    }
    
    /**
     * Groups whole digits by thousands, so "1234567" gives "1,234,567" with the default locale's
     * separator; fractions are rounded away, and a null or non-numeric string throws.
     */
    public static String convertStringFormatToCurrency(String strNumber) {
        double amount;
        amount = Double.parseDouble(strNumber);

        DecimalFormat formatter = new DecimalFormat("#,###");
        return formatter.format(amount);
    }

    public static String generateDownloadNewVersionLink() {
        return "https://" + rahanetUrl + "/downloads/PartakApp-5.0.1.apk";
    }

    public static String generateSpeedTestDownloadLink() {
        return "http://" + rahanetUrl + "/androidservice/update/2M.txt";
    }

    public static String generateSpeedTestUploadLink() {
        return "http://" + rahanetUrl + "/androidservice/uploadTest.php";
    }

    /**
     * Uri.encode keeps characters such as & or spaces in the ids from breaking the query string.
     */
    public static String generatePaymentLink(String orderId, String customerId) {
        return "https://" + rahanetUrl + "/beginpayment.php?androidpayment=1&orderid=" + Uri.encode(orderId) + "&customerid=" + Uri.encode(customerId);
    }


    /**
     * Below 1024 the value prints as a whole number with the first unit label; otherwise it is
     * divided by 1024 and printed with up to two decimals and the second label, so 2560 gives
     * "2.5".
     */
    public static String SpeedCalculator(double bytePS){
        String speedFormat, Speed;
        DecimalFormat dec;
        if(bytePS < 1024) {
            speedFormat = "###";
            dec = new DecimalFormat(speedFormat);
            Speed = dec.format(bytePS) + "کیلوبیت بر ثانبه";
        } else {
            speedFormat = "##.##";
            dec = new DecimalFormat(speedFormat);
            Speed = dec.format( bytePS / 1024 ) + "مگابیت بر ثانبه";
        }
        return Speed;
    }
}
