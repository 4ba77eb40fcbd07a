package com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.POJO;
import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.db.SavedLocations;

import java.io.File;

/**
 * Shows the row that LocationAdapter handed over through POJO.setSl. The ringer mode is shown with
 * the list's icons, indexed by mode (0 mute, 1 vibrate, 2 sound), and the tone by its file name.
 */
public class LocationDetailsActivity extends AppCompatActivity {

    private static final int[] RINGER_ICONS = {R.drawable.ic_mute, R.drawable.ic_phone_vibration, R.drawable.ic_speaker};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_details);
        SavedLocations sl = POJO.getSl();

        ((TextView) findViewById(R.id.detail_name)).setText(sl.getName());
        ((TextView) findViewById(R.id.detail_address)).setText(sl.getAddress());
        ((TextView) findViewById(R.id.detail_coordinates)).setText(sl.getLatitude() + ", " + sl.getLongitude());
        ((TextView) findViewById(R.id.detail_radius)).setText(sl.getRadius() + "m");
        ((ImageView) findViewById(R.id.detail_ringer)).setImageResource(RINGER_ICONS[sl.getRinger_mode()]);
        ((TextView) findViewById(R.id.detail_tone)).setText(new File(sl.getRingtone()).getName());
    }
}
