package com.selbevio.docdekho;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import webservice.WebService;

/**
 * The start example: does the host's part (the webservice stand-in, Firebase's provider, the login
 * that the login screen would store), launches MainActivity and prints the rows that its list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        WebService.start();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.selbevio.docdekho.firebaseinitprovider");
        JobsTest.login("101", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rec_1);
        JobsTest.waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        System.out.println(((TextView) main.findViewById(R.id.noofrecord)).getText());
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(String.join(" | ", JobsTest.text(list.getChildAt(i), R.id.vehicle_number), JobsTest.text(list.getChildAt(i), R.id.vehicle_type),
                    JobsTest.text(list.getChildAt(i), R.id.registration_date), JobsTest.text(list.getChildAt(i), R.id.rc_date)));
        }
    }
}
