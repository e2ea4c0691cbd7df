/*
 * Drives the app's screens under Robolectric against a local WebService whose data a test may edit
 * before building a screen. start brings the service up, points the HTTP proxy port at a closed
 * port, initialises Firebase and logs in customer 101 with Noticount 0. stop clears Firebase so
 * the next test can set it up again. Replies are delivered through the main looper, so any
 * assertion on loaded data goes through waitFor, which advances that looper's clock while real
 * time passes for the network.
 */
package com.selbevio.docdekho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import ru.nikartm.support.ImageBadgeView;
import webservice.WebService;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Every test starts with customer 101 logged in and no unread count. Tests that need another
     * customer or count call login again before building a screen.
     */
    @Before
    public void start() throws Exception {
        WebService.start();
        // the service is reached over HTTPS alone: plain HTTP goes to a closed port
        closeProxy("http");
        // Registers Firebase's init provider under the app's authority, so FirebaseApp is
        // initialised before any screen or the messaging service is built.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.selbevio.docdekho.firebaseinitprovider");
        login("101", "0");
    }

    @After
    public void stop() throws Exception {
        // Clears the FirebaseApp instances made in start, so the next test's provider can create
        // the default app afresh.
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Copies the given customer's fields from the service's data into the stored session, so the
     * app and the service agree on the customer. Noticount is chosen by the test rather than read
     * from the data.
     */
    static void login(String customerID, String Noticount) throws Exception {
        JSONObject c = WebService.data.getJSONObject("customers").getJSONObject(customerID);
        new DocDekho(RuntimeEnvironment.getApplication()).createLoginSession(customerID, c.getString("CustomerName"),
                c.getString("Mobile"), c.getString("EMail"), c.getString("CustomerAddress"), Noticount, c.getString("ProfileImage"));
    }

    /** Points the scheme's proxy at a closed port, so that its requests fail. */
    static void closeProxy(String scheme) throws Exception {
        // Port 0 lets the system pick a free port. Closing the socket at the end of the block
        // leaves nothing listening there, so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(scheme + ".proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    /**
     * Tries up to 200 rounds. Each round advances the main looper by 100 ms and sleeps 25 ms of
     * real time for the network threads, so about 5 s of real time and 20 s of looper time in all.
     * The final assert fails the test if the condition never held.
     */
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

    /**
     * setup runs create, start and resume, so the returned screen has already sent its requests.
     */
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
        // Only the second vehicle's date is edited, to a month/day/year form with a time. The
        // assertions read the first row, so the test passes only if both rows still load with that
        // value in place.
        WebService.data.getJSONArray("vehicles").getJSONObject(1).put("RegistrationDate", "11/02/2020 00:00:00");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rec_1);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        // The expected text keeps the space before the closing parenthesis.
        assertEquals("Records found (2 )", text(main.getWindow().getDecorView(), R.id.noofrecord));
        View row = list.getChildAt(0);
        assertEquals("MH12AB1234", text(row, R.id.vehicle_number));
        assertEquals("Registration : 15-03-2018", text(row, R.id.registration_date));
        assertEquals("RC : 20-03-2018", text(row, R.id.rc_date));
    }

    @Test
    public void vehicleListOfACustomerWithNoneShowsNoData() throws Exception {
        // Customer 102 has no vehicles in the data, so the list stays hidden and the no-data view
        // shows.
        login("102", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.main_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.rec_1).getVisibility());
    }

    @Test
    public void aFailedRequestWarnsAndClosesTheLoader() throws Exception {
        // Saves the HTTPS proxy port set up by the service so the finally block can restore it.
        // While it points at a closed port, every request in this test is refused.
        String proxy = System.getProperty("https.proxyPort");
        closeProxy("https");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The error callback dismisses the loader, so a closed loader marks that the failure
            // has arrived.
            waitFor(() -> !main.dialog.isShowing());
            assertEquals("Sorry we coudldn't find that page try again or go to home", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("https.proxyPort", proxy);
        }
    }

    @Test
    public void aRowOpensItsVehicle() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rec_1);
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VehicleDetail.class.getName(), next.getComponent().getClassName());
        // The second row carries vehicle 2, so the extra holds its ID as text.
        assertEquals("2", next.getStringExtra("vehicleid"));
    }

    @Test
    public void vehicleDetailShowsTheDocuments() throws Exception {
        VehicleDetail detail = detail("1");
        View root = detail.getWindow().getDecorView();
        // Vehicle 1 has no DL document, so the DL slot showing the upload icon marks that the
        // detail load has finished.
        waitFor(() -> resource(detail.findViewById(R.id.det_DL)) == R.drawable.iccon_upload);
        assertEquals("Vehicle No : MH12AB1234", text(root, R.id.det_vehicleno));
        assertEquals("4", text(root, R.id.det_vehicletype));
        assertEquals("Car", text(root, R.id.det_types));
        assertEquals("15-03-2018", text(root, R.id.det_reg_date));
        assertEquals("14-03-2033", text(root, R.id.rc_expire_date));
        assertEquals("30-06-2027", text(root, R.id.ins_expire_date));
        assertEquals("N/A", text(root, R.id.dl_expire_date));
        // The zoom control shows only for a document that exists: RC has one and PUC does not.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.zoom_rc).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.zoom_puc).getVisibility());
        // -1 shows the RC picture was downloaded rather than taken from a resource.
        waitFor(() -> resource(detail.findViewById(R.id.det_rc_pic)) == -1);
    }

    @Test
    public void vehicleDetailOfAnUnknownVehicleHidesTheCard() throws Exception {
        // Vehicle 99 is not in the data, so the screen warns, hides its card and shows the no-data
        // view.
        VehicleDetail unknown = detail("99");
        waitFor(() -> unknown.findViewById(R.id.main_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unknown.findViewById(R.id.card_1).getVisibility());
        assertEquals("No vehicle found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkEachScreenSaysSo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the screens see no connection. The old info is kept to
        // restore it below.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_nointernet).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rec_1).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Taking the same activity through stop and restart makes it check the network again and
        // load the list, without building a new activity.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.rec_1)).getChildCount() == 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rec_1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_nointernet).getVisibility());
        // The network is dropped again and stays off for the rest of the test, so the detail and
        // notification screens are built offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        VehicleDetail detail = detail("1");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.main_nointernet).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.card_1).getVisibility());
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals(View.VISIBLE, notifications.findViewById(R.id.noti_nointernet).getVisibility());
        assertEquals(View.GONE, notifications.findViewById(R.id.container).getVisibility());
    }

    @Test
    public void tappingADocumentPreviewsItOrAsksForIt() throws Exception {
        VehicleDetail detail = detail("1");
        waitFor(() -> resource(detail.findViewById(R.id.det_DL)) == R.drawable.iccon_upload);
        // RC has a document, so tapping its picture opens the full-screen preview. DL has none, so
        // tapping it below starts the upload screen instead.
        detail.findViewById(R.id.det_rc_pic).performClick();
        PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(preview.isShowing());
        ImageView image = preview.getContentView().findViewById(R.id.image);
        // -1 shows the preview's picture was downloaded rather than replaced by the error
        // drawable.
        waitFor(() -> image.getDrawable() != null && resource(image) == -1);
        preview.getContentView().findViewById(R.id.ib_close).performClick();
        assertFalse(preview.isShowing());
        detail.findViewById(R.id.det_DL).performClick();
        Intent upload = shadowOf(detail).getNextStartedActivity();
        assertEquals(UploadDocumentActivity.class.getName(), upload.getComponent().getClassName());
        // The detail screen sends count 3 for the DL slot, and UploadDocumentActivity posts it as
        // DocType.
        assertEquals("3", upload.getStringExtra("count"));
        assertEquals("1", upload.getStringExtra("vehicleid"));
    }

    @Test
    public void uploadingADocumentShowsItOnTheDetail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadDocumentActivity.class).putExtra("count", "3").putExtra("vehicleid", "1");
        UploadDocumentActivity upload = Robolectric.buildActivity(UploadDocumentActivity.class, intent).setup().get();
        // The first tap, before any picture is chosen, must stop at the picture warning.
        upload.findViewById(R.id.upload_send).performClick();
        assertEquals("Please choose a picture", ShadowToast.getTextOfLatestToast());
        upload.findViewById(R.id.upload_choose).performClick();
        Intent gallery = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The bytes come from the service's own picture data, so the upload carries a real
        // decodable image.
        byte[] png = Base64.getDecoder().decode(WebService.data.getJSONObject("pictures").getString("RC_1.png"));
        shadowOf(upload.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png));
        // Delivers the chooser's result as the system would, so onActivityResult reads the
        // registered stream.
        shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        upload.findViewById(R.id.upload_send).performClick();
        assertEquals("Please enter the expiry date", ShadowToast.getTextOfLatestToast());
        ((TextView) upload.findViewById(R.id.upload_expire_date)).setText("12/31/2027");
        upload.findViewById(R.id.upload_send).performClick();
        // isFinishing turns true only after a True reply runs the success Runnable.
        waitFor(upload::isFinishing);
        // The detail is built from the intent the upload screen started, so the vehicle ID is
        // taken from that path.
        VehicleDetail detail = detail(shadowOf(upload).getNextStartedActivity().getStringExtra("vehicleid"));
        waitFor(() -> resource(detail.findViewById(R.id.det_DL)) == -1);
        // The date typed as 12/31/2027 is shown on the detail as 31-12-2027.
        assertEquals("31-12-2027", text(detail.getWindow().getDecorView(), R.id.dl_expire_date));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.zoom_dl).getVisibility());
    }

    @Test
    public void addingAVehicleListsItOnReturn() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.rec_1);
        waitFor(() -> list.getChildCount() == 2);
        controller.get().findViewById(R.id.add_vechile).performClick();
        // Robolectric records the start without launching it, so AddVehicle is built from the
        // recorded intent.
        AddVehicle add = Robolectric.buildActivity(AddVehicle.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.add_vehicle_save).performClick();
        assertEquals("Please enter the vehicle number", ShadowToast.getTextOfLatestToast());
        String[] typed = {"KA01EF9012", "Bike", "2", "01/05/2024", "01/10/2024"};
        int[] fields = {R.id.add_vehicle_number, R.id.add_vehicle_type, R.id.add_vehicle_wheels, R.id.add_registration_date, R.id.add_rc_date};
        // The two arrays are paired by index: each typed value goes into the field at the same
        // position.
        for (int i = 0; i < fields.length; i++) {
            ((TextView) add.findViewById(fields[i])).setText(typed[i]);
        }
        add.findViewById(R.id.add_vehicle_save).performClick();
        waitFor(add::isFinishing);
        // Bringing MainActivity back through its lifecycle makes it fetch the list again, now with
        // three vehicles.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Binding a fresh holder at position 2 checks the third vehicle without depending on which
        // rows are laid out.
        RecyclerView.ViewHolder added = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(added, 2);
        // The RC date typed as 01/10/2024 shows as 10-01-2024, so the typed value is read month
        // first.
        assertEquals("RC : 10-01-2024", text(added.itemView, R.id.rc_date));
    }

    @Test
    public void profileShowsTheStoredCustomer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.userprofile).performClick();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View root = profile.getWindow().getDecorView();
        assertEquals("Asha Patil", text(root, R.id.profile_name));
        assertEquals("9876543210", text(root, R.id.profile_mobile));
        assertEquals("asha@example.com", text(root, R.id.profile_email));
        assertEquals("12 Baner Road, Pune", text(root, R.id.profile_address));
        // -1 shows the round profile picture was downloaded rather than replaced by the error
        // drawable.
        waitFor(() -> resource(profile.findViewById(R.id.profile_image)) == -1);
    }

    @Test
    public void logoutAsksThenClearsTheLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first tap shows a confirm dialog; choosing No closes it and leaves the session in
        // place.
        main.findViewById(R.id.logout).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.No).performClick();
        assertFalse(ask.isShowing());
        assertEquals("101", new DocDekho(main).getUserDetails().get("CustomerID"));
        main.findViewById(R.id.logout).performClick();
        // Yes clears the preferences and starts MainActivity from the application context. That is
        // why the start is read from the application below rather than from the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.Yes).performClick();
        assertEquals(null, new DocDekho(main).getUserDetails().get("CustomerID"));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        MainActivity after = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // With no customer stored, the restarted main screen shows no vehicles.
        waitFor(() -> after.findViewById(R.id.main_nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void notificationsClearTheBadgeAndList() throws Exception {
        // A stored Noticount of 2 makes the badge start at 2.
        login("101", "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageBadgeView badge = main.findViewById(R.id.notification);
        assertEquals(2, badge.getBadgeValue());
        // Opening notifications zeroes both the badge and the stored count before the list screen
        // starts.
        main.findViewById(R.id.noti_click).performClick();
        assertEquals(0, badge.getBadgeValue());
        assertEquals("0", new DocDekho(main).getUserDetails().get("Noticount"));
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = notifications.findViewById(R.id.noti_rv);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Insurance expiring", text(list.getChildAt(0), R.id.noti_title));
        assertEquals("12/01/2026 10:30:00 AM", text(list.getChildAt(0), R.id.noti_rts));
        notifications.findViewById(R.id.lin_back4).performClick();
        assertTrue(notifications.isFinishing());
        login("102", "0");
        NotificationActivity none = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Customer 102 has no notifications, so the list screen shows its empty view.
        waitFor(() -> none.findViewById(R.id.noti_noinoti).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aPushMessageRaisesTheBadge() throws Exception {
        login("101", "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageBadgeView badge = main.findViewById(R.id.notification);
        assertEquals(2, badge.getBadgeValue());
        // An empty message is enough, because the service only counts messages and does not read
        // their contents.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(new Bundle()));
        assertEquals("3", new DocDekho(main).getUserDetails().get("Noticount"));
        // The stored count rises at once, but the badge follows only when the broadcast is handled
        // on the main looper, so the test waits for it.
        waitFor(() -> badge.getBadgeValue() == 3);
    }

    @Test
    public void thePushTokenIsAskedForAndTheListStillLoads() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first App log line shows that the token request gave null here. The list must still
        // load.
        assertEquals("Token [null]", ShadowLog.getLogsForTag("App").get(0).msg);
        RecyclerView list = main.findViewById(R.id.rec_1);
        waitFor(() -> list.getChildCount() == 2);
    }

    @Test
    public void aNewerListingOffersTheUpdate() throws Exception {
        // Listing version 1.1 for the app's package in the service's data makes MainActivity offer
        // an update.
        WebService.data.getJSONObject("listing").put("com.selbevio.docdekho", "1.1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnNone) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(text(update.getWindow().getDecorView(), R.id.tvDescription).endsWith("New Version 1.1"));
        // The update button opens the store page for the package and finishes the main screen.
        update.findViewById(R.id.btnNone).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.selbevio.docdekho", store.getDataString());
        assertTrue(main.isFinishing());
    }
}
