/*
 * Lists the signed-in customer's notifications fetched from a web service with Volley. onCreate
 * reads CustomerID from the DocDekho session and sets up the RecyclerView and its adapter over an
 * empty list. When a network is active, it shows a non-cancelable loader before calling
 * GetNotification; without one, only the no-internet image is shown. The request's callbacks
 * dismiss the loader and either attach the filled adapter or show the no-notifications image,
 * while parse and network errors show a warning toast.
 */
package com.selbevio.docdekho;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selbevio.docdekho.adapter.NotificationAdapter;
import com.selbevio.docdekho.model.Notification_Data;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

public class NotificationActivity extends Activity {
    RelativeLayout container;
    LinearLayout lin_back4;
    ImageView noti_nointernet, noti_noinoti;
    private List<Notification_Data> notification_data;
    private RecyclerView noti_rv;
    private NotificationAdapter noti_adapter;
    /**
     * Read once from the session in onCreate and appended to the request URL.
     */
    String CustomerID;
    DocDekho session;
    /**
     * Loader created by displayLoader; both GetNotification callbacks dismiss it.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        session = new DocDekho(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        CustomerID = user.get("CustomerID");
        lin_back4 = findViewById(R.id.lin_back4);
        lin_back4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back row behaves exactly like the system Back key.
                onBackPressed();
            }
        });
        container = findViewById(R.id.container);
        noti_nointernet = findViewById(R.id.noti_nointernet);
        noti_noinoti = findViewById(R.id.noti_noinoti);
        noti_rv = findViewById(R.id.noti_rv);
        noti_rv.setHasFixedSize(true);
        noti_rv.setLayoutManager(new LinearLayoutManager(this));
        notification_data = new ArrayList<>();
        // The adapter shares notification_data, which GetNotification fills in place before
        // attaching the adapter.
        noti_adapter = new NotificationAdapter(notification_data, this);
        // The loader is shown only when a request is sent, since only its callbacks dismiss it.
        // With no network, the list container is hidden and nothing is fetched for this instance.
        if (isNetworkConnected() == true) {
            displayLoader();
            GetNotification();
        } else {
            //code for no internet
            noti_nointernet.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
            noti_noinoti.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Checks only that some network is active; getActiveNetworkInfo returns null when none is.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Same non-cancelable GIF loader as in MainActivity. It must be shown before GetNotification
     * runs, because both callbacks dismiss it.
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
     * Runs once per instance from onCreate, on a queue created for this call, and appends to
     * notification_data without clearing it first.
     */
    private void GetNotification() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.example/webservice/Service.asmx/GetCustomerNotification?CustomerId=" + CustomerID,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            Log.e("response", response.toString());
                            // Only an exact, case-sensitive True counts as success, because
                            // matches needs the whole string to fit.
                            if (obj.getString("Status").matches("True")) {
                                JSONArray dataArray = obj.getJSONArray("Data");
                                // An empty Data array still attaches an empty adapter with the
                                // container visible, so neither placeholder image shows.
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject dataobj = dataArray.getJSONObject(i);
                                    //add data to ArrayList<Notification_Data>
                                    Notification_Data data = new Notification_Data(dataobj.getString("Title"), dataobj.getString("Descri"), dataobj.getString("RTS"));
                                    notification_data.add(data);
                                }
                                noti_rv.setAdapter(noti_adapter);
                            } else {
                                // Any other status shows the no-notifications image. Message must
                                // exist, or getString throws into the toast path.
                                String Message = obj.getString("Message");
                                noti_nointernet.setVisibility(View.GONE);
                                container.setVisibility(View.GONE);
                                noti_noinoti.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toasty.warning(NotificationActivity.this, "Sorry we coudldn't find that page try again or go to home", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors show the warning and dismiss the loader, leaving
                        // the views as they were.
                        Toasty.warning(NotificationActivity.this, "Sorry we coudldn't find that page try again or go to home", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
        Volley.newRequestQueue(this).add(stringRequest);
    }
}
