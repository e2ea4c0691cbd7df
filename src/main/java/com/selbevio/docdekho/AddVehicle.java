package com.selbevio.docdekho;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class AddVehicle extends Activity {
    EditText add_vehicle_number, add_vehicle_type, add_vehicle_wheels, add_registration_date, add_rc_date;
    Button add_vehicle_save;
    DocDekho session;
    String CustomerID;
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);
        session = new DocDekho(getApplicationContext());
        CustomerID = session.getUserDetails().get("CustomerID");
        add_vehicle_number = findViewById(R.id.add_vehicle_number);
        add_vehicle_type = findViewById(R.id.add_vehicle_type);
        add_vehicle_wheels = findViewById(R.id.add_vehicle_wheels);
        add_registration_date = findViewById(R.id.add_registration_date);
        add_rc_date = findViewById(R.id.add_rc_date);
        add_vehicle_save = findViewById(R.id.add_vehicle_save);
        add_vehicle_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (add_vehicle_number.getText().toString().trim().isEmpty()) {
                    Toasty.warning(AddVehicle.this, "Please enter the vehicle number", Toast.LENGTH_LONG).show();
                } else {
                    displayLoader();
                    InsertVehicle();
                }
            }
        });
    }

    private void displayLoader() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.loading_alert);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ImageView gifView = dialog.findViewById(R.id.gifImageView);
        try {
            gifView.setImageDrawable(new GifDrawable(getAssets(), "loading.gif"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        dialog.show();
    }

    private void InsertVehicle() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example/webservice/Service.asmx/InsertCustomerVehicle",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getString("Status").matches("True")) {
                                Toasty.info(AddVehicle.this, obj.getString("Message"), Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                Toasty.warning(AddVehicle.this, obj.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toasty.warning(AddVehicle.this, "Sorry we coudldn't find that page try again or go to home", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toasty.warning(AddVehicle.this, "Sorry we coudldn't find that page try again or go to home", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("CustomerID", CustomerID);
                params.put("VehicleNumber", add_vehicle_number.getText().toString().trim());
                params.put("VehicleType", add_vehicle_type.getText().toString().trim());
                params.put("VehicleWheels", add_vehicle_wheels.getText().toString().trim());
                params.put("RegistrationDate", add_registration_date.getText().toString().trim());
                params.put("RCDate", add_rc_date.getText().toString().trim());
                return params;
            }
        };
        Volley.newRequestQueue(this).add(stringRequest);
    }
}
