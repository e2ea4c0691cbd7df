/*
 * Fills the profile screen from the stored session: name, mobile, email and address as text, and
 * the profile picture. The picture is loaded by its stored file name from the image folder and
 * cropped round by CircleTransform. The values are read once in onCreate, so later changes to the
 * session show only when the screen is created again.
 */
package com.selbevio.docdekho;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class UserProfileActivity extends Activity {
    DocDekho session;
    TextView profile_name, profile_mobile, profile_email, profile_address;
    ImageView profile_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        session = new DocDekho(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        profile_name = findViewById(R.id.profile_name);
        profile_mobile = findViewById(R.id.profile_mobile);
        profile_email = findViewById(R.id.profile_email);
        profile_address = findViewById(R.id.profile_address);
        profile_image = findViewById(R.id.profile_image);
        profile_name.setText(user.get("CustomerName"));
        profile_mobile.setText(user.get("Mobile"));
        profile_email.setText(user.get("EMail"));
        profile_address.setText(user.get("CustomerAddress"));
        // The placeholder shows while the download runs and the error drawable shows if it fails.
        // A null ProfileImage is appended as the text null.
        Picasso.with(this).load(DocDekho.IMGURL + user.get("ProfileImage")).placeholder(R.drawable.rounded_rectangle_blue).error(R.drawable.iccon_upload).transform(new CircleTransform()).into(profile_image);
    }
}
