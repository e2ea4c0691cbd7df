/*
 * Builds a titleless loader dialog showing loading.gif from the assets, then posts params as a
 * form body to the named method of the service. The dialog is closed on every reply and on every
 * network error. Each call creates its own Volley queue. The reply must be a JSON object with
 * Status and Message strings; anything else ends in the generic warning and whenDone is not run.
 */
package com.selbevio.docdekho;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Sends a form to the webservice behind the loader dialog and toasts the reply's Message; runs
 * whenDone when its Status is True. AddVehicle and UploadDocumentActivity send through it.
 */
class ServiceForm {

    static void post(final Activity activity, String call, final Map<String, String> params, final Runnable whenDone) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the user cannot dismiss the loader and tap again while the request is
        // in flight. Only the two callbacks close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.loading_alert);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ImageView gifView = dialog.findViewById(R.id.gifImageView);
        // A missing or unreadable GIF only leaves the loader blank; the request still goes out.
        try {
            gifView.setImageDrawable(new GifDrawable(activity.getAssets(), "loading.gif"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/webservice/Service.asmx/" + call,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The loader is dismissed before parsing, so it closes even when the body
                        // is not JSON.
                        dialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // matches needs the whole string to equal True. So "true" or "True "
                            // count as failure and show the Message as a warning.
                            if (obj.getString("Status").matches("True")) {
                                Toasty.info(activity, obj.getString("Message"), Toast.LENGTH_LONG).show();
                                whenDone.run();
                            } else {
                                Toasty.warning(activity, obj.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toasty.warning(activity, "Sorry we coudldn't find that page try again or go to home", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toasty.warning(activity, "Sorry we coudldn't find that page try again or go to home", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams to build the form-encoded POST body, so the map is sent
                // as it stands when the request is sent.
                return params;
            }
        };
        Volley.newRequestQueue(activity).add(stringRequest);
    }
}
