package com.selbevio.docdekho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
    public void stop() throws Exception {
        FirebaseApp.clearInstancesForTest();
    }

    static void login(String customerID) throws Exception {
        JSONObject c = WebService.data.getJSONObject("customers").getJSONObject(customerID);
        new DocDekho(RuntimeEnvironment.getApplication()).createLoginSession(customerID, c.getString("CustomerName"),
                c.getString("Mobile"), c.getString("EMail"), c.getString("CustomerAddress"), "0", c.getString("ProfileImage"));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static VehicleDetail detail(String vehicleid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehicleDetail.class).putExtra("vehicleid", vehicleid);
        return Robolectric.buildActivity(VehicleDetail.class, intent).setup().get();
    }

    /** The drawable's resource id; -1 for a downloaded picture. */
    static int resource(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void vehicleListShowsTheCustomersVehicles() throws Exception {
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

    @Test
    public void aRowOpensItsVehicle() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rec_1);
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VehicleDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("vehicleid"));
    }

    @Test
    public void vehicleDetailShowsTheDocuments() throws Exception {
        VehicleDetail detail = detail("1");
        View root = detail.getWindow().getDecorView();
        waitFor(() -> resource(detail.findViewById(R.id.det_DL)) == R.drawable.iccon_upload);
        assertEquals("Vehicle No : MH12AB1234", text(root, R.id.det_vehicleno));
        assertEquals("4", text(root, R.id.det_vehicletype));
        assertEquals("Car", text(root, R.id.det_types));
        assertEquals("15-03-2018", text(root, R.id.det_reg_date));
        assertEquals("14-03-2033", text(root, R.id.rc_expire_date));
        assertEquals("30-06-2027", text(root, R.id.ins_expire_date));
        assertEquals("N/A", text(root, R.id.dl_expire_date));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.zoom_rc).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.zoom_puc).getVisibility());
        waitFor(() -> resource(detail.findViewById(R.id.det_rc_pic)) == -1);
    }

    @Test
    public void vehicleDetailWithoutNetworkOrVehicleHidesTheCard() throws Exception {
        VehicleDetail unknown = detail("99");
        waitFor(() -> unknown.findViewById(R.id.main_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unknown.findViewById(R.id.card_1).getVisibility());
        assertEquals("No vehicle found", ShadowToast.getTextOfLatestToast());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        VehicleDetail offline = detail("1");
        assertEquals(View.VISIBLE, offline.findViewById(R.id.main_nointernet).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.card_1).getVisibility());
    }

    @Test
    public void tappingADocumentPreviewsItOrAsksForIt() throws Exception {
        VehicleDetail detail = detail("1");
        waitFor(() -> resource(detail.findViewById(R.id.det_DL)) == R.drawable.iccon_upload);
        detail.findViewById(R.id.det_rc_pic).performClick();
        PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(preview.isShowing());
        ImageView image = preview.getContentView().findViewById(R.id.image);
        waitFor(() -> image.getDrawable() != null && resource(image) == -1);
        preview.getContentView().findViewById(R.id.ib_close).performClick();
        assertFalse(preview.isShowing());
        detail.findViewById(R.id.det_DL).performClick();
        Intent upload = shadowOf(detail).getNextStartedActivity();
        assertEquals(UploadDocumentActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("3", upload.getStringExtra("count"));
        assertEquals("1", upload.getStringExtra("vehicleid"));
    }

    @Test
    public void uploadingADocumentShowsItOnTheDetail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadDocumentActivity.class).putExtra("count", "3").putExtra("vehicleid", "1");
        UploadDocumentActivity upload = Robolectric.buildActivity(UploadDocumentActivity.class, intent).setup().get();
        upload.findViewById(R.id.upload_send).performClick();
        assertEquals("Please choose a picture", ShadowToast.getTextOfLatestToast());
        upload.findViewById(R.id.upload_choose).performClick();
        Intent gallery = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        byte[] png = Base64.getDecoder().decode(WebService.data.getJSONObject("pictures").getString("RC_1.png"));
        shadowOf(upload.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png));
        shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        upload.findViewById(R.id.upload_send).performClick();
        assertEquals("Please enter the expiry date", ShadowToast.getTextOfLatestToast());
        ((TextView) upload.findViewById(R.id.upload_expire_date)).setText("12/31/2027");
        upload.findViewById(R.id.upload_send).performClick();
        waitFor(upload::isFinishing);
        VehicleDetail detail = detail(shadowOf(upload).getNextStartedActivity().getStringExtra("vehicleid"));
        waitFor(() -> resource(detail.findViewById(R.id.det_DL)) == -1);
        assertEquals("31-12-2027", text(detail.getWindow().getDecorView(), R.id.dl_expire_date));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.zoom_dl).getVisibility());
    }
}
