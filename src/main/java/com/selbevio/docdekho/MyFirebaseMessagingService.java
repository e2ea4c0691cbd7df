/*
 * Reads the whole stored session and writes it back with only Noticount raised by one, then
 * broadcasts. A new push token is forwarded in a registrationComplete broadcast under the extra
 * named token.
 */
package com.selbevio.docdekho;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;

/**
 * Counts each push message in the stored Noticount and tells the open MainActivity, through the
 * local broadcasts that its receiver waits for.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        DocDekho session = new DocDekho(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        // parseInt relies on getUserDetails defaulting a missing Noticount to "0", so a first
        // message turns nothing into "1". A stored non-numeric value would throw here.
        String Noticount = String.valueOf(Integer.parseInt(user.get("Noticount")) + 1);
        session.createLoginSession(user.get("CustomerID"), user.get("CustomerName"), user.get("Mobile"), user.get("EMail"), user.get("CustomerAddress"), Noticount, user.get("ProfileImage"));
        // The broadcast is sent after the commit, so a receiver that rereads the session sees the
        // raised count.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pushNotification"));
    }

    @Override
    public void onNewToken(String token) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete").putExtra("token", token));
    }
}
