/*
 * Collects a new vehicle's number, type, wheel count and two dates from the form and posts them,
 * with the logged-in customer's ID, to the InsertCustomerVehicle call through ServiceForm. The
 * session is read when the button is tapped, so the ID sent is whatever DocDekho holds at that
 * moment. The activity finishes only after the service replies with a True status. On a refusal or
 * a failed request it stays open with the form filled in.
 */
package com.selbevio.docdekho;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

public class AddVehicle extends Activity {
    EditText add_vehicle_number, add_vehicle_type, add_vehicle_wheels, add_registration_date, add_rc_date;
    Button add_vehicle_save;
    DocDekho session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);
        session = new DocDekho(getApplicationContext());
        add_vehicle_number = findViewById(R.id.add_vehicle_number);
        add_vehicle_type = findViewById(R.id.add_vehicle_type);
        add_vehicle_wheels = findViewById(R.id.add_vehicle_wheels);
        add_registration_date = findViewById(R.id.add_registration_date);
        add_rc_date = findViewById(R.id.add_rc_date);
        add_vehicle_save = findViewById(R.id.add_vehicle_save);
        add_vehicle_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The vehicle number is the only required field. The other four are sent trimmed
                // even when blank, as empty strings.
                if (add_vehicle_number.getText().toString().trim().isEmpty()) {
                    Toasty.warning(AddVehicle.this, "Please enter the vehicle number", Toast.LENGTH_LONG).show();
                    return;
                }
                Map<String, String> params = new HashMap<>();
                // With no stored session, getUserDetails maps CustomerID to null, and that null
                // goes into the form.
                params.put("CustomerID", session.getUserDetails().get("CustomerID"));
                params.put("VehicleNumber", add_vehicle_number.getText().toString().trim());
                params.put("VehicleType", add_vehicle_type.getText().toString().trim());
                params.put("VehicleWheels", add_vehicle_wheels.getText().toString().trim());
                params.put("RegistrationDate", add_registration_date.getText().toString().trim());
                params.put("RCDate", add_rc_date.getText().toString().trim());
                // The Runnable runs only on a True reply, and finish then returns to the screen
                // that started this one.
                ServiceForm.post(AddVehicle.this, "InsertCustomerVehicle", params, new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
    }
}
