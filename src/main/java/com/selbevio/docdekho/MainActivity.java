/*
 * Shows the signed-in customer's registered vehicles in a list fetched from a web service with
 * Volley, along with a notification badge, profile, add-vehicle and logout controls. onCreate
 * reads the stored user details from the DocDekho session and wires the click handlers. If a
 * network is active, it shows a non-cancelable loader and calls GetRegisteredVehicle, whose
 * callbacks dismiss that loader and switch between the list, no-data and no-internet images.
 * onRestart repeats the fetch, and onResume/onPause register and unregister a local broadcast
 * receiver that reloads the badge count from the session. Separately, a background task compares
 * the installed version name with text scraped from the app's store page and shows an update
 * dialog when they differ.
 */
package com.selbevio.docdekho;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.selbevio.docdekho.adapter.VehicleDataAdapter;
import com.selbevio.docdekho.model.VehicleData;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

import ru.nikartm.support.ImageBadgeView;

/**
 * Its fields keep the user details copied from the session in onCreate. CustomerID is the only one
 * sent to the server, while all of them are written back when the badge is cleared.
 */
public class MainActivity extends Activity {
    DocDekho session;
    CardView test1;
    private RecyclerView rec_1;
    private List<VehicleData> vehicleData;
    private VehicleDataAdapter vehicleDataAdapter;
    private RequestQueue requestQueue;
    /**
     * myDialog is shared by the logout confirmation and the update dialog, so whichever was built
     * last owns the reference. dialog is the loader that the vehicle request's callbacks dismiss.
     */
    Dialog myDialog,dialog;
    RelativeLayout userprofile;
    RelativeLayout logout;
    FloatingActionButton add_vechile;
    ImageView main_nointernet,main_nodata;
    TextView noofrecord;
    /**
     * The empty defaults are replaced in onCreate by values from the session map, which yields
     * null for any key it lacks.
     */
    String CustomerID = "", CustomerName = "", Mobile = "", EMail = "", CustomerAddress = "", ProfileImage;
    /**
     * Must hold an integer string, because onCreate passes it through Integer.parseInt for the
     * badge. A non-numeric value throws, and the catch at the end of onCreate then skips every
     * later setup step.
     */
    String Noticount = "0";
    LinearLayout noti_click;
    ImageBadgeView notification;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private AdView mAdView;
    /**
     * latestVersion is assigned on the background thread of GetLatestVersionnew and read in its
     * onPostExecute on the main thread. It stays null when the scrape fails.
     */
    String latestVersion, currentVersion;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainnew);
        // All setup shares one try block. An exception at any step leaves the remaining listeners,
        // the vehicle fetch and the version check unset, with only a stack trace printed.
        try {
            session = new DocDekho(getApplicationContext());
            HashMap<String, String> user = session.getUserDetails();
            CustomerID = user.get("CustomerID");
            CustomerName = user.get("CustomerName");
            Mobile = user.get("Mobile");
            EMail = user.get("EMail");
            CustomerAddress = user.get("CustomerAddress");
            Noticount = user.get("Noticount");
            ProfileImage = user.get("ProfileImage");
            userprofile = findViewById(R.id.userprofile);
            logout = findViewById(R.id.logout);
            add_vechile = findViewById(R.id.add_vechile);
            main_nointernet = findViewById(R.id.main_nointernet);
            main_nodata = findViewById(R.id.main_nodata);

//notification badge
            noti_click = findViewById(R.id.noti_click);
            notification = findViewById(R.id.notification);
            notification.setBadgeValue(Integer.parseInt(Noticount));
            noti_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writing the same details back with a count of "0" resets the stored
                    // Noticount before the notification list opens; the broadcast receiver reads
                    // that stored value.
                    notification.setBadgeValue(0);
                    session.createLoginSession(CustomerID, CustomerName, Mobile, EMail, CustomerAddress, "0", ProfileImage);
                    Intent notificationjump=new Intent(MainActivity.this, NotificationActivity.class);
                    startActivity(notificationjump);

                }
            });
            // getToken can return null before the instance ID is ready; the value is used only to
            // log whether it exists.
            String regId = FirebaseInstanceId.getInstance().getToken();
            // only log whether a token exists, never the token itself
            Log.d("App", "Token [" + (regId != null ? "present" : "null") + "]");
            //no of record
            noofrecord = findViewById(R.id.noofrecord);
            Log.e("regId", regId != null ? "present" : "null");
            notification.setBadgeValue(Integer.parseInt(Noticount));
            // On either broadcast action registered in onResume, the badge is reloaded from the
            // session rather than from the Noticount field, so whatever last stored the count
            // decides what shows. The field is then set to "0".
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.e("count", Noticount);
                    int count = Integer.parseInt(session.getUserDetails().get("Noticount"));
                    notification.setBadgeValue(count);
                    Noticount = "0";
                }
            };
            userprofile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent userprofile = new Intent(MainActivity.this, UserProfileActivity.class);
                    startActivity(userprofile);
                }
            });
            // Logout goes through a confirmation dialog: only Yes calls session.logoutUser, while
            // No just dismisses.
            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog = new Dialog(MainActivity.this);
                    myDialog.setContentView(R.layout.custompopup);
                    final Button yes, no;
                    yes = myDialog.findViewById(R.id.Yes);
                    no = myDialog.findViewById(R.id.No);
                    // Clearing the transformation method drops the button's default all-caps
                    // styling so the label shows as written.
                    yes.setTransformationMethod(null);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();
                            session.logoutUser();

                        }
                    });
                    no.setTransformationMethod(null);
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //close
                            myDialog.dismiss();

                        }
                    });
                    // A transparent window background lets the custom layout's own shape show
                    // instead of the default dialog frame.
                    myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    myDialog.show();

                }
            });

            add_vechile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent add_vehicle = new Intent(MainActivity.this, AddVehicle.class);
                    startActivity(add_vehicle);
                }
            });
            rec_1 = findViewById(R.id.rec_1);
            rec_1.setHasFixedSize(true);
            rec_1.setLayoutManager(new LinearLayoutManager(this));
            // vehicleData is the same list the adapter wraps. GetRegisteredVehicle clears and
            // refills it in place and attaches the adapter only after a successful response.
            vehicleData = new ArrayList<>();
            vehicleDataAdapter = new VehicleDataAdapter(vehicleData, MainActivity.this);
            requestQueue = Volley.newRequestQueue(this);
            // The loader is shown only when a request is actually sent, because only the request
            // callbacks dismiss it.
            if (isNetworkConnected() == true) {
                displayLoader();
                GetRegisteredVehicle();
            } else {
                //code for no internet
                main_nointernet.setVisibility(View.VISIBLE);
                rec_1.setVisibility(View.GONE);
                main_nodata.setVisibility(View.GONE);
            }

            //get play store data
            getCurrentVersionnew();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back kills the app's own process instead of returning to an earlier screen.
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onBackPressed();
    }

    /**
     * Only checks that some network is active, not that it reaches the server;
     * getActiveNetworkInfo returns null when there is none.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Creates a fresh non-cancelable, untitled loading dialog on each call and stores it in
     * dialog, so the request callbacks dismiss the most recent one. Back cannot close it.
     */
    private void displayLoader() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.loading_alert);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // loading the animated gif image into the loader dialog
        ImageView gifView = dialog.findViewById(R.id.gifImageView);
        GifDrawable gifFromAssets = null;
        try {
            // If the asset cannot be opened, the dialog is still shown, just without the
            // animation.
            gifFromAssets = new GifDrawable(getAssets(), "loading.gif");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (gifFromAssets != null) {
            gifFromAssets.addAnimationListener(new AnimationListener() {
                public void onAnimationCompleted(int i) {
                    Log.d("splashscreen", "Gif animation completed");
                }
            });
            gifView.setImageDrawable(gifFromAssets);
        }
        dialog.show();
    }

    /**
     * Sends a GET for the customer's vehicles through the shared queue. Both callbacks call
     * dialog.dismiss(), so displayLoader must have run first.
     */
    private void GetRegisteredVehicle() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.example/webservice/Service.asmx/SelectCustomerVehicle?CustomerID=" + CustomerID,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        try {
                            // Clearing before parsing keeps a reload from onRestart from appending
                            // duplicate rows.
                            vehicleData.clear();
                            JSONObject obj = new JSONObject(response);
                            Log.e("response", response.toString());
                            // matches needs the whole string to fit the pattern, so only an exact,
                            // case-sensitive True counts as success; any other status takes the
                            // no-data branch.
                            if (obj.getString("Status").matches("True")) {
                                JSONArray dataArray = obj.getJSONArray("Data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject dataobj = dataArray.getJSONObject(i);
                                    // Rewritten on every pass with the same total. An empty Data
                                    // array leaves whatever text was there and shows an empty
                                    // list.
                                    noofrecord.setText("Records found" + " (" + dataArray.length() + " )");
                                    String strRegistrationDate = dataobj.getString("RegistrationDate");
                                    // The value must hold at least two space-separated tokens, a
                                    // date and a time. The first is kept and the second is
                                    // consumed. A value without a space makes that second
                                    // nextToken throw NoSuchElementException, which the
                                    // JSONException handler does not catch.
                                    StringTokenizer splited = new StringTokenizer(strRegistrationDate, " ");
                                    String RegistrationDate_split = splited.nextToken();
                                    // skip the time part
                                    splited.nextToken();
                                    Date newDate = null;
                                    try {
                                        // The date token is read as MM/dd/yyyy and rewritten as
                                        // dd-MM-yyyy, so 03/14/yyyy becomes 14-03-yyyy. If parsing
                                        // throws, RegistrationDate_split keeps the raw token,
                                        // because it is reassigned only after a successful parse.
                                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                                        newDate = sdf.parse(RegistrationDate_split);
                                        sdf = new SimpleDateFormat("dd-MM-yyyy");
                                        RegistrationDate_split = sdf.format(newDate);
                                        System.out.println(RegistrationDate_split);
                                        sdf = new SimpleDateFormat("dd/MM/yyyy");
                                        Date date = sdf.parse(strRegistrationDate);
                                        System.out.println(date);
                                        strRegistrationDate = date.toString();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    String strRCDate = dataobj.getString("RCDate");
                                    StringTokenizer splited_rc = new StringTokenizer(strRCDate, " ");
                                    // RCDate gets the same treatment: the first token is kept, the
                                    // time token is discarded, MM/dd/yyyy is reformatted to
                                    // dd-MM-yyyy, and the raw token is kept if parsing fails.
                                    strRCDate = splited_rc.nextToken();
                                    splited_rc.nextToken();
                                    try {
                                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                                        newDate = sdf.parse(strRCDate);
                                        sdf = new SimpleDateFormat("dd-MM-yyyy");
                                        strRCDate = sdf.format(newDate);
                                        System.out.println(strRCDate);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    //add data to ArrayList<VehicleData>
                                    VehicleData data = new VehicleData(dataobj.getString("VehicleID"), dataobj.getString("VehicleNumber"), dataobj.getString("VehicleType"), RegistrationDate_split, strRCDate, dataobj.getString("VehicleImage"));
                                    vehicleData.add(data);
                                }
                                // The adapter is attached only here, after the list is filled, and
                                // attached again on each successful reload instead of being
                                // notified of changes.
                                rec_1.setAdapter(vehicleDataAdapter);
                                main_nointernet.setVisibility(View.GONE);
                                main_nodata.setVisibility(View.GONE);
                                rec_1.setVisibility(View.VISIBLE);
                            } else {
                                // Any non-True status shows the no-data image. Message must still
                                // be present, or getString throws and the toast path runs instead.
                                String Message = obj.getString("Message");
                                main_nointernet.setVisibility(View.GONE);
                                rec_1.setVisibility(View.GONE);
                                main_nodata.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toasty.warning(MainActivity.this, "Sorry we coudldn't find that page try again or go to home", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure shows the warning and removes the loader but
                        // leaves the visible views as they were.
                        Toasty.warning(MainActivity.this, "Sorry we coudldn't find that page try again or go to home", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onRestart() {
        // When the activity comes back after being stopped, for example after adding a vehicle,
        // the list is reloaded with a loader but without the network check that onCreate makes.
        displayLoader();
        GetRegisteredVehicle();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Registering receiver on activity resume
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
    }
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Reads the installed versionName before starting the background task, so currentVersion is
     * set by the time onPostExecute compares it.
     */
    private void getCurrentVersionnew() {
        PackageManager pm = this.getPackageManager();

        PackageInfo pInfo = null;

        try {
            pInfo = pm.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        currentVersion = pInfo.versionName;
        new GetLatestVersionnew().execute();
    }

    /**
     * Loads the app's store page with Jsoup off the main thread and keeps one element's text in
     * latestVersion. The empty JSONObject it returns carries nothing, so the result travels
     * through the field.
     */
    private class GetLatestVersionnew extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName()).get();
                // Any failure, including a network error or fewer than seven elements with that
                // class, is caught and leaves latestVersion null, so no dialog appears.
                latestVersion = doc.getElementsByClass("htlgb").get(6).text();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (latestVersion != null) {
                // The names are compared as text ignoring case, so any mismatch, not just an older
                // installed version, shows the dialog.
                if (!currentVersion.equalsIgnoreCase(latestVersion)) {
                    if (!isFinishing()) { // don't show a dialog on a finishing activity
                        showUpdateDialog();
                    }
                }
            } else {
                super.onPostExecute(jsonObject);
            }
        }
    }
    /**
     * Builds a full-screen, bottom-anchored, non-cancelable dialog whose only button opens the
     * store page and finishes this activity, so the screen cannot be used while it is shown. Any
     * exception is printed and no dialog appears.
     */
    private void showUpdateDialog() {
        try {
            myDialog = new Dialog(MainActivity.this);
            myDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            myDialog.setContentView(R.layout.appupdate_dailog);
            ImageView gifView = myDialog.findViewById(R.id.gifimage);
            GifDrawable gifFromAssets = null;
            try {
                gifFromAssets = new GifDrawable(getAssets(), "paper.gif");
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (gifFromAssets != null) {
                gifFromAssets.addAnimationListener(new AnimationListener() {
                    public void onAnimationCompleted(int i) {
                        Log.d("splashscreen", "Gif animation completed");
                    }
                });
                gifView.setImageDrawable(gifFromAssets);
            }
            final TextView tvDescription = myDialog.findViewById(R.id.tvDescription);
            final Button btnNone = myDialog.findViewById(R.id.btnNone);
            // latestVersion is non-null here, because onPostExecute calls this method only in that
            // case.
            tvDescription.setText("New app version is available," + "\n" + " please update app from play store." + "\n" + " New Version " + latestVersion);
            btnNone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // ACTION_VIEW on the store page URL, built from the package name, is handed to
                    // whichever installed app handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    myDialog.dismiss();
                    finish();

                }
            });
            myDialog.setCancelable(false);
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialog.getWindow().setGravity(Gravity.BOTTOM);
            myDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            myDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

}
