package com.selbevio.docdekho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.WebService;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    @Before
    public void start() throws Exception {
        WebService.start();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.selbevio.docdekho.firebaseinitprovider");
        login("101");
    }

    @After
    public void stop() {
        FirebaseApp.clearInstancesForTest();
    }

    static void login(String customerID) throws Exception {
        JSONObject c = WebService.data.getJSONObject("customers").getJSONObject(customerID);
        new DocDekho(RuntimeEnvironment.getApplication()).createLoginSession(customerID, c.getString("CustomerName"),
                c.getString("Mobile"), c.getString("EMail"), c.getString("CustomerAddress"), "0", c.getString("ProfileImage"));
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void vehicleListShowsTheCustomersVehicles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rec_1);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("Records found (2 )", text(main.getWindow().getDecorView(), R.id.noofrecord));
        View row = list.getChildAt(0);
        assertEquals("MH12AB1234", text(row, R.id.vehicle_number));
        assertEquals("Registration : 15-03-2018", text(row, R.id.registration_date));
        assertEquals("RC : 20-03-2018", text(row, R.id.rc_date));
    }

    @Test
    public void vehicleListOfACustomerWithNoneShowsNoData() throws Exception {
        login("102");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.main_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.rec_1).getVisibility());
    }
}
