/*
 * Stores seven customer fields under fixed keys in one private preference file and reads them back
 * as a map. AddVehicle, UserProfileActivity, the push service and the tests each create their own
 * instance over the same file, so a value written through one is seen by the next read through any
 * other. Values are paired with KEYS by index, so KEYS must stay in the parameter order of
 * createLoginSession.
 */
package com.selbevio.docdekho;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The customer's login session, kept in SharedPreferences.
 */
public class DocDekho {

    public static String IMGURL = "https://api.example/webservice/DocImages/";

    private static final String PREF_NAME = "DocDekhoPref";
    private static final String[] KEYS = {"CustomerID", "CustomerName", "Mobile", "EMail", "CustomerAddress", "Noticount", "ProfileImage"};

    SharedPreferences pref;
    Context _context;

    public DocDekho(Context context) {
        _context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String CustomerID, String CustomerName, String Mobile, String EMail, String CustomerAddress, String Noticount, String ProfileImage) {
        String[] values = {CustomerID, CustomerName, Mobile, EMail, CustomerAddress, Noticount, ProfileImage};
        SharedPreferences.Editor editor = pref.edit();
        // Every key is rewritten, so a caller changing one field must pass the others back
        // unchanged, as MyFirebaseMessagingService does.
        for (int i = 0; i < KEYS.length; i++) {
            editor.putString(KEYS[i], values[i]);
        }
        editor.commit();
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        for (String key : KEYS) {
            user.put(key, pref.getString(key, null));
        }
        // Only Noticount gets a default, "0", so callers can parse it as a number. Every other key
        // maps to null when nothing is stored.
        if (user.get("Noticount") == null) {
            user.put("Noticount", "0");
        }
        return user;
    }

    public void logoutUser() {
        pref.edit().clear().commit();
        Intent i = new Intent(_context, MainActivity.class);
        // The flags drop the back stack so Back cannot return to the logged-out user's screens.
        // They also let the start work from the application context that callers pass in.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        _context.startActivity(i);
    }
}
