/*
 * Checks the digest, date, currency, link and speed helpers of both Utility classes against fixed
 * expected strings. Gregorian dates go through parseDate before conversion. The link test needs
 * the crm.port system property.
 */
package ir.cydaro.partakcustomerRahanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ir.cydaro.partakcustomerRahanet.util.Utility;

import org.junit.Test;

/** The Utility classes of Rahanet and Golestan, with the Persian calendar they rest on. */
public class UtilityTest {

    /**
     * Built once from crm.port when the class loads, so a missing property leaves the text "null"
     * as the port and the link assertions fail.
     */
    private static final String HOST = "http://127.0.0.1:" + System.getProperty("crm.port");

    @Test
    public void md5IsHexOfTheDigest() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utility.makeMD5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e",
                ir.cydaro.partakcustomerGolestan.util.Utility.makeMD5(""));
    }

    @Test
    public void gregorianToPersianAcrossTheEndsOfBothYears() {
        // 1404 is not a leap year, so Esfand ends on day 29 and the next day opens 1405, while
        // 1403 on the line below has an Esfand 30.
        assertEquals("1404/12/29", persian("2026-03-20"));
        assertEquals("1405/01/01", persian("2026-03-21"));
        assertEquals("1403/12/30", persian("2025-03-20"));
        assertEquals("1404/10/10", persian("2025-12-31"));
        assertEquals("1404/10/11", persian("2026-01-01"));
        assertEquals("1405/09/26", ir.cydaro.partakcustomerGolestan.util.Utility.parseDateToPersian(
                Utility.parseDate("2026-12-17", "yyyy-MM-dd")));
    }

    @Test
    public void persianToGregorianAndBadInput() {
        assertEquals("2026-03-21", Utility.parseDateToGregorian("1405-01-01"));
        assertEquals("2025-03-20", Utility.parseDateToGregorian("1403-12-30"));
        assertEquals("2026-03-20", ir.cydaro.partakcustomerGolestan.util.Utility.parseDateToGregorian("1404-12-29"));
        assertEquals("1979-02-11", Utility.parseDateToGregorian("1357-11-22"));
        // Day 31 is valid in the second and fourth months, since each of the first six months has
        // 31 days.
        assertEquals("2023-05-21", Utility.parseDateToGregorian("1402-02-31"));
        assertEquals("2023-07-22", ir.cydaro.partakcustomerGolestan.util.Utility.parseDateToGregorian("1402-04-31"));
        // Text that can't be parsed and a null date both give null rather than throwing.
        assertNull(Utility.parseDateToGregorian("not a date"));
        assertNull(Utility.parseDate(null, "yyyy-MM-dd"));
    }

    @Test
    public void currencyGroupsThousandsAndRounds() {
        assertEquals("4,500,000", Utility.convertStringFormatToCurrency("4500000"));
        // The fraction is rounded, not cut, so .6 lifts 1,234,567 to 1,234,568.
        assertEquals("1,234,568", ir.cydaro.partakcustomerGolestan.util.Utility.convertStringFormatToCurrency("1234567.6"));
        assertEquals("0", Utility.convertStringFormatToCurrency("0"));
    }

    @Test
    public void linksUseTheHostSettingAndPaymentAndUpdateGoOverHttps() {
        // substring(4) drops "http" from HOST, so payment and update links keep the host and port
        // but switch the scheme to https.
        assertEquals("https" + HOST.substring(4) + "/beginpayment.php?androidpayment=1&orderid=7&customerid=9",
                Utility.generatePaymentLink("7", "9"));
        assertEquals("https" + HOST.substring(4) + "/downloads/PartakApp-5.0.1.apk", Utility.generateDownloadNewVersionLink());
        assertEquals(HOST + "/api/webservice/", ir.cydaro.partakcustomerGolestan.util.Utility.generateWebServiceLink());
        assertEquals("https" + HOST.substring(4) + "/androidservice/update/partakApp.apk",
                ir.cydaro.partakcustomerGolestan.util.Utility.generateDownloadNewVersionLink());
        assertEquals(HOST + "/androidservice/update/2M.txt",
                ir.cydaro.partakcustomerGolestan.util.Utility.generateSpeedTestDownloadLink());
    }

    @Test
    public void speedIsKilobitsBelow1024AndMegabitsFromThere() {
        assertEquals("512کیلوبیت بر ثانبه", Utility.SpeedCalculator(512));
        // Below 1024 the value prints as whole kilobits, so 1023.4 shows as 1023. From 1024 it is
        // divided by 1024, so 1536 gives 1.5 megabits.
        assertEquals("1023کیلوبیت بر ثانبه", Utility.SpeedCalculator(1023.4));
        assertEquals("1مگابیت بر ثانبه", Utility.SpeedCalculator(1024));
        assertEquals("1.5مگابیت بر ثانبه", ir.cydaro.partakcustomerGolestan.util.Utility.SpeedCalculator(1536));
    }

    /**
     * Parses a yyyy-MM-dd Gregorian string and returns the Rahanet Utility's Persian yyyy/MM/dd
     * form.
     */
    private static String persian(String gregorian) {
        return Utility.parseDateToPersian(Utility.parseDate(gregorian, "yyyy-MM-dd"));
    }
}
