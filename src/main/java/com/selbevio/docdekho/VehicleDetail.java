/*
 * Shows one vehicle's details and its four document images (RC, insurance, DL, PUC), fetched from
 * a web service, and lets the user view or replace each document. onCreate binds the views and
 * click handlers. It then either shows the no-internet image, or opens a loading dialog and calls
 * VehDetail, whose Volley callback fills the screen. The four picture-name fields start empty and
 * are overwritten by the response; the image click handlers read them to choose between
 * UploadDocumentActivity and a full-size preview. The loader dialog is a shared field that
 * displayLoader must create before VehDetail runs, since both Volley callbacks dismiss it.
 */
package com.selbevio.docdekho;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

/**
 * Activity for a single vehicle, identified by the "vehicleid" intent extra. All screen state
 * lives in fields written by onCreate and by the request callback.
 */
public class VehicleDetail extends Activity {

    /**
     * det_vehicletype receives the VehicleWheels value and det_types receives VehicleType, so the
     * view names do not follow the JSON keys.
     */
    TextView det_vehicleno, det_types, det_vehicletype;

    /**
     * Created only when the user confirms logout, from the application context.
     */
    DocDekho session;
    /**
     * Logout confirmation dialog, rebuilt each time the logout header is tapped.
     */
    Dialog  myDialog;


    LinearLayout add_vechile_back;
    /**
     * The four *_expire_date views receive reformatted expiry dates or "N/A". det_reg_rc_expire
     * copies whatever rc_expire_date ends up showing.
     */
    TextView det_reg_date, det_reg_rc_expire, rc_exp_date, tv_ins_ex_date, tc_dl_exp_date, tv_puc_exp_date,rc_expire_date,ins_expire_date,puc_expire_date,dl_expire_date;
    /**
     * The det_* images show document thumbnails and double as tap targets. The edit_* icons always
     * open the upload screen.
     */
    ImageView det_rc, edit_rc, det_insurance, edit_ins, det_DL, edit_dl, det_puc, edit_puc;
    /**
     * Picture names are appended to DocDekho.IMGURL to build image URLs, and an empty name means
     * no picture. The *Expire values are raw server strings holding a date followed by a time.
     */
    String RCPic, InsurancePic, DLPic, PUCPic,RCExpire,InsuranceExpire,PUCExpire,DLExpire;

    CardView card_1;

    /**
     * These are shown in place of card_1: the first when there is no network, the second when the
     * server answers with a Status other than True.
     */
    ImageView main_nointernet,main_nodata;
    /**
     * Loading dialog; it must be assigned before a request starts, because both request callbacks
     * dismiss it.
     */
    Dialog dialog;

    String vehicleid;
    /**
     * Zoom hint containers, each hidden once the response shows that its document has no picture
     * name.
     */
    LinearLayout zoom_rc,zoom_ins,zoom_dl,zoom_puc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicledetail);

        // These start empty so that a tap before the response arrives, or after a failed request,
        // takes the upload branch instead of the preview.
        RCPic = "";
        InsurancePic = "";
        DLPic = "";
        PUCPic = "";
        // getStringExtra returns null when the extra is absent, and that value is passed on to the
        // upload screen and to the request URL.
        try {
            vehicleid = getIntent().getStringExtra("vehicleid");
        } catch (Exception e) {
            e.printStackTrace();
        }


        det_vehicleno = findViewById(R.id.det_vehicleno);
        det_vehicletype = findViewById(R.id.det_vehicletype);
        det_reg_date = findViewById(R.id.det_reg_date);
        det_reg_rc_expire = findViewById(R.id.det_rc_expire);

        det_types =  findViewById(R.id.det_types);
        det_rc =  findViewById(R.id.det_rc_pic);
        det_insurance = findViewById(R.id.det_insurance);
        det_DL =  findViewById(R.id.det_DL);
        det_puc = findViewById(R.id.det_puc);

        rc_exp_date = findViewById(R.id.rc_exp_date);
        tv_ins_ex_date = findViewById(R.id.tv_ins_ex_date);
        tc_dl_exp_date = findViewById(R.id.tc_dl_exp_date);
        tv_puc_exp_date = findViewById(R.id.tv_puc_exp_date);

        main_nointernet = findViewById(R.id.main_nointernet);
        main_nodata = findViewById(R.id.main_nodata);
        card_1 = findViewById(R.id.card_1);

        zoom_rc = findViewById(R.id.zoom_rc);
        zoom_ins = findViewById(R.id.zoom_ins);
        zoom_dl = findViewById(R.id.zoom_dl);
        zoom_puc = findViewById(R.id.zoom_puc);

        edit_rc = findViewById(R.id.edit_rc);
        edit_ins = findViewById(R.id.edit_ins);
        edit_dl = findViewById(R.id.edit_dl);
        edit_puc = findViewById(R.id.edit_puc);

        rc_expire_date = findViewById(R.id.rc_expire_date);
        ins_expire_date = findViewById(R.id.ins_expire_date);
        puc_expire_date = findViewById(R.id.puc_expire_date);
        dl_expire_date = findViewById(R.id.dl_expire_date);


        // Each edit button opens the upload screen with a document code passed as a string ("1"
        // RC, "2" insurance, "3" DL, "4" PUC), plus the vehicle id. The image taps below use the
        // same codes.
        edit_rc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent upload = new Intent(VehicleDetail.this, UploadDocumentActivity.class);
                upload.putExtra("count", "1");
                upload.putExtra("vehicleid",vehicleid);
                startActivity(upload);
            }
        });
        edit_ins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent upload = new Intent(VehicleDetail.this, UploadDocumentActivity.class);
                upload.putExtra("count", "2");
                upload.putExtra("vehicleid",vehicleid);
                startActivity(upload);
            }
        });
        edit_dl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent upload = new Intent(VehicleDetail.this, UploadDocumentActivity.class);
                upload.putExtra("count", "3");
                upload.putExtra("vehicleid",vehicleid);
                startActivity(upload);
            }
        });
        edit_puc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent upload = new Intent(VehicleDetail.this, UploadDocumentActivity.class);
                upload.putExtra("count", "4");
                upload.putExtra("vehicleid",vehicleid);
                startActivity(upload);
            }
        });

        // Each image tap previews the picture when a name exists, and otherwise behaves like the
        // matching edit button. matches("") is a whole-string regex match, so it is true only for
        // the empty string.
        det_rc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (RCPic.matches("")){
                    Intent upload = new Intent(VehicleDetail.this, UploadDocumentActivity.class);
                    upload.putExtra("count", "1");
                    upload.putExtra("vehicleid",vehicleid);
                    startActivity(upload);
                }else {
                    // The preview receives the tapped ImageView and the bare picture name, not the
                    // IMGURL-prefixed address used by Picasso.
                    new PhotoFullPopupWindow(VehicleDetail.this,R.layout.image_preview,det_rc,RCPic,null);
                }

            }
        });
        add_vechile_back = findViewById(R.id.add_vechile_back);
        add_vechile_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        det_insurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InsurancePic.matches("")){
                    Intent upload = new Intent(VehicleDetail.this, UploadDocumentActivity.class);
                    upload.putExtra("count", "2");
                    upload.putExtra("vehicleid",vehicleid);
                    startActivity(upload);
                }else {
                    new PhotoFullPopupWindow(VehicleDetail.this,R.layout.image_preview,det_insurance,InsurancePic,null);
                }

            }
        });
        det_DL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DLPic.matches("")){
                    Intent upload = new Intent(VehicleDetail.this, UploadDocumentActivity.class);
                    upload.putExtra("count", "3");
                    upload.putExtra("vehicleid",vehicleid);
                    startActivity(upload);
                }else {
                    new PhotoFullPopupWindow(VehicleDetail.this,R.layout.image_preview,det_DL,DLPic,null);
                }

            }
        });
        det_puc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (PUCPic.matches("")){
                    Intent upload = new Intent(VehicleDetail.this, UploadDocumentActivity.class);
                    upload.putExtra("count", "4");
                    upload.putExtra("vehicleid",vehicleid);
                    startActivity(upload);
                }else {
                    new PhotoFullPopupWindow(VehicleDetail.this,R.layout.image_preview,det_puc,PUCPic,null);
                }

            }
        });


        // When online, the non-cancelable loader is shown first and then the request starts; this
        // order matters because the callbacks dismiss that dialog. When offline, only the
        // no-internet image is shown and no request is made.
        if (isNetworkConnected()) {
            displayLoader();
            VehDetail();
        } else {
            main_nointernet.setVisibility(View.VISIBLE);
            card_1.setVisibility(View.GONE);
            main_nodata.setVisibility(View.GONE);

        }

        RelativeLayout userprofile = findViewById(R.id.userprofile);
        RelativeLayout logout = findViewById(R.id.logout);

        userprofile.setOnClickListener(new View.OnClickListener () {

            public void onClick(View v) {
                Intent profile=new Intent(VehicleDetail.this, UserProfileActivity.class);
                startActivity(profile);

            }

        });

        logout.setOnClickListener(new View.OnClickListener () {

            public void onClick(View v) {
                // Ask the user to confirm logging out
                myDialog = new Dialog(VehicleDetail.this);
                myDialog.setContentView(R.layout.custompopup);
                Button btn_cancel = myDialog.findViewById(R.id.No);
                Button btn_ok = myDialog.findViewById(R.id.Yes);
                // Clearing the transformation method removes the button's default text
                // transformation, so the labels keep their own casing instead of all caps.
                btn_ok.setTransformationMethod(null);

                btn_ok.setOnClickListener(new View.OnClickListener () {

                    public void onClick(View v) {
                        myDialog.dismiss();
                        // Logging out is delegated entirely to logoutUser on a session object
                        // built at confirmation time.
                        session = new DocDekho(getApplicationContext());
                        session.logoutUser();
                    }
                });
                btn_cancel.setTransformationMethod(null);
                btn_cancel.setOnClickListener(new View.OnClickListener () {

                    public void onClick(View v) {
                        myDialog.dismiss();

                    }

                });
                // A transparent window background lets the custom popup layout's own shape show
                // without the default dialog frame.
                myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                myDialog.show();


            }

        });

    }

    /**
     * Delegates to the default behaviour; the header back layout routes its taps through here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reports online whenever getActiveNetworkInfo returns a non-null network, without inspecting
     * that network's connection state.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();  //Checking for the internet connection

        return networkInfo != null; //Return true or false according to connection availability
    }

    /**
     * Builds the modal loader. Because setCancelable(false) stops back from closing it, only
     * VehDetail's callbacks dismiss it.
     */
    private void displayLoader() {

        dialog = new Dialog(VehicleDetail.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.loading_alert);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        ImageView gifImageView = dialog.findViewById(R.id.gifImageView);
        GifDrawable gifFromAssets = null;
        // If loading.gif cannot be opened from assets, the dialog still appears, only without the
        // animation.
        try {
            gifFromAssets = new GifDrawable(getAssets(), "loading.gif");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (gifFromAssets != null) {
            // The listener only logs each completed animation loop.
            gifFromAssets.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int i) {
                    // code which must be run on finishing the animation
                    Log.d("splashscreen", "Gif animation completed");
                }
            });
            gifImageView.setImageDrawable(gifFromAssets);
        }
        dialog.show();

    }

    /**
     * Fetches the document record for vehicleid and fills the screen. Volley delivers both
     * callbacks on the main thread, so views are updated directly. A new RequestQueue is created
     * on each call.
     */
    private void VehDetail() {


        String VEHICLEDETAIL = "https://service.example/webservice/Service.asmx/SelectCustomerVehicleDocs?VehicleID=" + vehicleid;
        // Only spaces are percent-encoded; the id is otherwise inserted into the query as it is.
        String myUrl = VEHICLEDETAIL.replace(" ", "%20");
        Log.e("URL", myUrl);

        StringRequest sr = new StringRequest(com.android.volley.Request.Method.GET, myUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The loader is dismissed before parsing, so it closes on every outcome of a
                // delivered response, including malformed JSON.
                dialog.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);
                    String Statusresponse = jObj.getString("Status");
                    String messageresponse = jObj.getString("Message");
                    Log.e("statusotp", Statusresponse);

                    // Status must equal "True" exactly; any other value, such as "true", goes to
                    // the no-data branch.
                    if (Statusresponse.matches("True")) {

                        // Only the first element of Data is used. An empty array throws
                        // JSONException, which ends in the warning toast.
                        JSONObject obj = jObj.getJSONArray("Data").getJSONObject(0);

                        // The result is discarded, but getString still throws JSONException when a
                        // key is absent, so VehicleImage and RCDate must be present for parsing to
                        // continue.
                        obj.getString("VehicleImage");
                        String VehicleNumber = obj.getString("VehicleNumber");
                        String VehicleType = obj.getString("VehicleType");
                        String VehicleWheels = obj.getString("VehicleWheels");
                        String RegistrationDate = obj.getString("RegistrationDate");
                        obj.getString("RCDate");
                         RCPic = obj.getString("RCPic");
                         RCExpire = obj.getString("RCExpire");
                         InsurancePic = obj.getString("InsurancePic");
                         InsuranceExpire = obj.getString("InsuranceExpire");
                         DLPic = obj.getString("DLPic");
                         DLExpire = obj.getString("DLExpire");
                         PUCPic = obj.getString("PUCPic");
                         PUCExpire = obj.getString("PUCExpire");


                        // Zoom hints stay visible by default and are hidden only for documents
                        // whose picture name is empty.
                        if (RCPic.matches("")){

                            zoom_rc.setVisibility(View.GONE);

                        }

                        if (InsurancePic.matches("")){

                            zoom_ins.setVisibility(View.GONE);

                        }
                        if (DLPic.matches("")){

                            zoom_dl.setVisibility(View.GONE);

                        }
                        if (PUCPic.matches("")){

                            zoom_puc.setVisibility(View.GONE);

                        }



                        // Dates arrive as "MM/dd/yyyy <time>"; only the date part is shown
                        StringTokenizer st = new StringTokenizer(RegistrationDate, " ");
                        // Worked example: "03/15/2020 12:00:00 AM" yields the token "03/15/2020",
                        // which is parsed and reformatted to "15-03-2020". The following nextToken
                        // needs a time part, and a value with no space throws
                        // NoSuchElementException.
                        String date = st.nextToken();
                        st.nextToken();
                        Date date1 = null;
                        try {
                            // If parsing fails, date keeps the raw first token, and that token is
                            // what det_reg_date shows.
                            date1 = new SimpleDateFormat("MM/dd/yyyy").parse(date);
                            date = new SimpleDateFormat("dd-MM-yyyy").format(date1);
                            System.out.println(date);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        // An empty expiry shows "N/A". Otherwise the date token is reformatted the
                        // same way as the registration date.
                        if (RCExpire.matches("") || RCExpire==null){

                            rc_expire_date.setText("N/A");

                        }else {
                            StringTokenizer rcParts = new StringTokenizer(RCExpire, " ");
                            String rcExpiry = rcParts.nextToken();
                            rcParts.nextToken();
                            Date rcDate = null;
                            try {
                                rcDate = new SimpleDateFormat("MM/dd/yyyy").parse(rcExpiry);
                                rcExpiry = new SimpleDateFormat("dd-MM-yyyy").format(rcDate);
                                System.out.println(rcExpiry);
                                // setText sits inside the try, so on a parse failure the view
                                // keeps whatever text it already had.
                                rc_expire_date.setText(""+rcExpiry);
                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        }
                        // Insurance expiry follows the same split, parse and reformat steps,
                        // written to ins_expire_date.
                        if (InsuranceExpire.matches("") || PUCExpire==null){

                            ins_expire_date.setText("N/A");

                        }else {
                            StringTokenizer insParts = new StringTokenizer(InsuranceExpire, " ");
                            String insExpiry = insParts.nextToken();
                            insParts.nextToken();
                            Date insDate = null;
                            try {
                                insDate = new SimpleDateFormat("MM/dd/yyyy").parse(insExpiry);
                                insExpiry = new SimpleDateFormat("dd-MM-yyyy").format(insDate);
                                System.out.println(insExpiry);
                                ins_expire_date.setText(""+insExpiry);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // PUC expiry follows the same steps, written to puc_expire_date.
                        if (PUCExpire.matches("") || PUCExpire==null){

                            puc_expire_date.setText("N/A");

                        }else {
                            StringTokenizer pucParts = new StringTokenizer(PUCExpire, " ");
                            String pucExpiry = pucParts.nextToken();
                            pucParts.nextToken();
                            Date pucDate = null;
                            try {
                                pucDate = new SimpleDateFormat("MM/dd/yyyy").parse(pucExpiry);
                                pucExpiry = new SimpleDateFormat("dd-MM-yyyy").format(pucDate);
                                System.out.println(pucExpiry);
                                puc_expire_date.setText(""+pucExpiry);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // DL expiry follows the same steps, written to dl_expire_date.
                        if (DLExpire.matches("") || PUCExpire==null){

                            dl_expire_date.setText("N/A");

                        }else {
                            StringTokenizer dlParts = new StringTokenizer(DLExpire, " ");
                            String dlExpiry = dlParts.nextToken();
                            dlParts.nextToken();
                            Date dlDate = null;
                            try {
                                dlDate = new SimpleDateFormat("MM/dd/yyyy").parse(dlExpiry);
                                dlExpiry = new SimpleDateFormat("dd-MM-yyyy").format(dlDate);
                                System.out.println(dlExpiry);
                                dl_expire_date.setText(dlExpiry);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }



                        // det_reg_rc_expire mirrors rc_expire_date's current text, so it must run
                        // after the RC expiry block above. It is shown with a leading space.
                        det_vehicleno.setText("Vehicle No : " + VehicleNumber);
                        det_vehicletype.setText("" + VehicleWheels);
                        det_reg_date.setText("" + date);
                        det_reg_rc_expire.setText(" " + rc_expire_date.getText());

                        det_types.setText(""+VehicleType);


                        // Each thumbnail loads IMGURL plus its picture name and is cropped by
                        // CircleTransform. The blue placeholder shows while it loads and the
                        // upload icon shows if the load fails. Each load has its own try, so an
                        // exception in one does not skip the others.
                        try {
                            Picasso.with(VehicleDetail.this)
                                    .load(DocDekho.IMGURL+RCPic)
                                    .placeholder(R.drawable.rounded_rectangle_blue)
                                    .error(R.drawable.iccon_upload)
                                    .transform(new CircleTransform()).into(det_rc);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            Picasso.with(VehicleDetail.this).load(DocDekho.IMGURL+InsurancePic).placeholder(R.drawable.rounded_rectangle_blue).error(R.drawable.iccon_upload).transform(new CircleTransform()).into(det_insurance);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            Picasso.with(VehicleDetail.this).load(DocDekho.IMGURL+DLPic).placeholder(R.drawable.rounded_rectangle_blue).error(R.drawable.iccon_upload).transform(new CircleTransform()).into(det_DL);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            Picasso.with(VehicleDetail.this).load(DocDekho.IMGURL+PUCPic).placeholder(R.drawable.rounded_rectangle_blue).error(R.drawable.iccon_upload).transform(new CircleTransform()).into(det_puc);
                        }catch (Exception e){
                            e.printStackTrace();
                        }



                    } else {
                        // For a server-side failure, the server's Message is shown and card_1 is
                        // replaced by the no-data image.
                        Toasty.info(VehicleDetail.this,messageresponse,Toasty.LENGTH_LONG).show();


                        main_nointernet.setVisibility(View.GONE);
                        card_1.setVisibility(View.GONE);
                        main_nodata.setVisibility(View.VISIBLE);

                    }
                } catch (JSONException e) {
                    // Malformed or incomplete JSON leaves the layout as it is, with the card
                    // visible and possibly partly filled, and shows a generic warning.
                    e.printStackTrace();
                    Toasty.warning(VehicleDetail.this,"Sorry we coudldn't find that page try again or go to home",Toasty.LENGTH_LONG).show();
                }


            }

        }, new Response.ErrorListener() {
            // Network or HTTP errors show the same warning and close the loader, but do not switch
            // to the no-data image.
            @Override
            public void onErrorResponse(VolleyError response) {

                Toasty.warning(VehicleDetail.this,"Sorry we coudldn't find that page try again or go to home",Toasty.LENGTH_LONG).show();
                dialog.dismiss();

            }
        });
        RequestQueue rq = Volley.newRequestQueue(VehicleDetail.this);
        rq.add(sr);

    }

    /**
     * Only delegates, so returning from the upload screen does not refetch; the documents stay as
     * loaded in onCreate.
     */
    protected void onRestart() {
        super.onRestart();

    }

}
