/*
 * Lets the user pick a picture through the system content chooser, holds it Base64-encoded in
 * Image, and posts it to UploadVehicleDocs. The vehicle ID, the count extra as DocType and the
 * typed expiry date go with it. The send button checks first for a picture, then for a date. On a
 * True reply it brings VehicleDetail for the same vehicle back to the top and finishes.
 * onActivityResult must have filled Image before a send can pass its first check; the field
 * carries the picture between the chooser and the send tap.
 */
package com.selbevio.docdekho;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class UploadDocumentActivity extends Activity {
    /**
     * Request code that lets onActivityResult tell the chooser's result apart from any other.
     */
    static final int PICK_IMAGE = 1;
    /**
     * Image starts empty so the send check can tell that no picture has been read yet. count and
     * vehicleid come from the starting intent and are null if those extras are absent.
     */
    String count, vehicleid, Image = "";
    ImageView upload_preview;
    Button upload_choose, upload_send;
    EditText upload_expire_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_document);
        count = getIntent().getStringExtra("count");
        vehicleid = getIntent().getStringExtra("vehicleid");
        upload_preview = findViewById(R.id.upload_preview);
        upload_choose = findViewById(R.id.upload_choose);
        upload_send = findViewById(R.id.upload_send);
        upload_expire_date = findViewById(R.id.upload_expire_date);
        upload_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
                gallery.setType("image/*");
                startActivityForResult(gallery, PICK_IMAGE);
            }
        });
        upload_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picture is checked before the date, so when both are missing only the
                // picture warning shows.
                if (Image.isEmpty()) {
                    Toasty.warning(UploadDocumentActivity.this, "Please choose a picture", Toast.LENGTH_LONG).show();
                } else if (upload_expire_date.getText().toString().trim().isEmpty()) {
                    Toasty.warning(UploadDocumentActivity.this, "Please enter the expiry date", Toast.LENGTH_LONG).show();
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("VehicleID", vehicleid);
                    params.put("DocType", count);
                    params.put("ExpireDate", upload_expire_date.getText().toString().trim());
                    params.put("Image", Image);
                    ServiceForm.post(UploadDocumentActivity.this, "UploadVehicleDocs", params, new Runnable() {
                        @Override
                        public void run() {
                            Intent detail = new Intent(UploadDocumentActivity.this, VehicleDetail.class);
                            detail.putExtra("vehicleid", vehicleid);
                            // With the default launch mode and no SINGLE_TOP flag, CLEAR_TOP
                            // closes the screens above an existing VehicleDetail and recreates it.
                            // The detail then loads afresh and shows the new document.
                            detail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(detail);
                            finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or a result without a URI is ignored, keeping any picture chosen
        // earlier.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies the whole stream in 8 KB chunks. try-with-resources closes it afterwards.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                // NO_WRAP keeps the form value on one line. n bytes become 4·ceil(n/3) characters,
                // for example 3000 bytes give 4000.
                Image = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
                // The preview decodes the same bytes. If they are not a decodable image,
                // decodeByteArray returns null and the preview is blanked while Image still holds
                // the data.
                upload_preview.setImageBitmap(BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size()));
            } catch (IOException e) {
                // A failure while reading leaves Image as it was, so a picture chosen earlier
                // would still be sent.
                e.printStackTrace();
                Toasty.warning(this, "Sorry we couldn't read that picture", Toast.LENGTH_LONG).show();
            }
        }
    }
}
