package ir.cydaro.partakcustomerRahanet;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.widget.TextView;

import ir.cydaro.partakcustomerGolestan.ws.rest.Pofak;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends CrmTestCase {

    @Test
    public void rahanetLoginSavesTheCustomerAndOpensRahanetDashboard() throws Exception {
        DashboardActivity dashboard = login(LoginActivity.class, "ali", "ali-1234");

        SharedPreferences customerInfo = RuntimeEnvironment.getApplication()
                .getSharedPreferences("CustomerInfo", 0);
        assertEquals("علی رضایی", customerInfo.getString("fullName", ""));
        assertEquals("7500.5", customerInfo.getString("remainCredit", ""));
        assertEquals("علی رضایی", ((TextView) dashboard.findViewById(R.id.lbl_fullName)).getText().toString());
        assertEquals(36, Pofak.lina.length());
    }
}
