/*
 * Lets the user name a place, resolve it to an address and save it with a ringer mode, a radius
 * and an optional custom tone. Each edit of the place field starts a Geocoder lookup on a
 * background thread, and setAddress shows the result. The address text, the add field and the
 * static POJO address together mark a place as resolved. A tap on the ringer control cycles
 * silent, vibrate and normal. The done button saves a SavedLocations row through
 * LocationViewModel, stores coordinates and ringer modes in preferences, starts MyLocationService
 * and closes the screen.
 */
package com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.greentoad.turtlebody.mediapicker.MediaPicker;
import com.greentoad.turtlebody.mediapicker.core.MediaPickerConfig;
import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.POJO;
import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.db.SavedLocations;
import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.viewModel.LocationViewModel;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Handles clicks on three views: the custom-ring control, the ringer control and the done button.
 * The place field has its own text watcher.
 */
public class EnterPlaceActivity extends AppCompatActivity implements View.OnClickListener {

    MaterialRadioButton chip;
    Button done;
    /**
     * Holds the tone picked in the media picker; done stores its absolute path when the tone label
     * is not empty.
     */
    private File file;
    /**
     * Starts as vibrate, so the screen opens showing the vibrate icon; each ringer tap moves it
     * one step through silent, vibrate and normal.
     */
    int status = AudioManager.RINGER_MODE_VIBRATE;
    ImageView ringIndicator;
    AudioManager am;
    EditText etPlace, etRadius, othersTag;
    FusedLocationProviderClient fusedLocationProviderClient;
    Context context;
    TextView tvAddress;
    View ringerMode;
    /**
     * Written by background lookups and read by setAddress on the same thread; holds at most one
     * result because every lookup asks for one.
     */
    List<Address> addresses;
    private Geocoder geocoder;
    /**
     * First match of the latest lookup with results; its coordinates and feature name go into the
     * saved row, so a lookup with no match leaves the previous place here.
     */
    Address add = null;
    LocationViewModel locationViewModel;
    RadioGroup chipGroup;
    TextView ringtone;
    AdView adViewFB_place_name;
    com.google.android.gms.ads.AdView mAdView_am_place_name;
    public static final String bannerIDFB_PLACE_NAME = "YOUR_PLACEMENT_ID";
    AdRequest adRequest_am_place_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_place);

        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // let the window draw the status bar background
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.place_color_dark));
        }

        context = this;

        geocoder = new Geocoder(this, Locale.getDefault());
        am = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);

        etPlace = findViewById(R.id.etPlace);
        etRadius = findViewById(R.id.et_radius);
        othersTag = findViewById(R.id.otherTag);

        tvAddress = findViewById(R.id.address);
        ringerMode = findViewById(R.id.ringerMode);
        ringIndicator = findViewById(R.id.ringIndi);

        chipGroup = findViewById(R.id.chipGroup);
        chipGroup.check(R.id.home_chip);
        // The first banner loads into its container right away; the listener below handles the
        // case where it fails.
        adViewFB_place_name = new AdView(this, bannerIDFB_PLACE_NAME, AdSize.BANNER_HEIGHT_50);
        RelativeLayout adContainerFB = findViewById(R.id.fb_banner_enter_place);

        adContainerFB.addView(adViewFB_place_name);
        adViewFB_place_name.loadAd();
        mAdView_am_place_name = findViewById(R.id.am_banner_e_enter_place);

        // A banner error reveals the second ad view and loads it with a fresh request, so one
        // banner slot is always tried when the first fails.
        adViewFB_place_name.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                mAdView_am_place_name.setVisibility(View.VISIBLE);
                adRequest_am_place_name = new AdRequest.Builder().build();
                mAdView_am_place_name.loadAd(adRequest_am_place_name);

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Keeps chip pointing at the checked option, whose text becomes the saved name; the
        // free-text tag field is shown only for the others option.
        chipGroup.setOnCheckedChangeListener((group, checkedId) -> {

            chip = findViewById(checkedId);
            if (checkedId == R.id.others_chip) {

                othersTag.setVisibility(View.VISIBLE);
            } else {
                // The tag is cleared on hiding, so a name typed under others is not saved after
                // switching to another option.
                othersTag.setText("");
                othersTag.setVisibility(View.GONE);

            }
        });
        chip = findViewById(R.id.home_chip);
        done = findViewById(R.id.done);
        ringtone = findViewById(R.id.ringtone);
        findViewById(R.id.customRing).setOnClickListener(this);
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);


        // Matches the indicator to the starting status; the custom-ring control is visible only in
        // normal mode, where a tone can play.
        switch (status) {
            case AudioManager.RINGER_MODE_SILENT:
                ringIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_mute));
                findViewById(R.id.customRing).setVisibility(View.GONE);
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                ringIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_phone_vibration));
                findViewById(R.id.customRing).setVisibility(View.GONE);
                break;

            case AudioManager.RINGER_MODE_NORMAL:
                ringIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_speaker));
                findViewById(R.id.customRing).setVisibility(View.VISIBLE);
                break;
        }


        // tw is a field initialiser, so it already exists when the listener is attached here.
        etPlace.addTextChangedListener(tw);

        ringerMode.setOnClickListener(this);
        done.setOnClickListener(this);

        // Created last, before the user can tap done; done passes the same model to POJO for later
        // use.
        locationViewModel = ViewModelProviders.of(EnterPlaceActivity.this).get(LocationViewModel.class);
        // Places the cursor before the last character; for a text such as 50m, index 2 puts it
        // before the m.
        etRadius.setSelection(etRadius.getText().length() - 1);
    }

    /**
     * Resolves the address while the user types, so the address is usually shown before done is
     * tapped.
     */
    TextWatcher tw = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // AsyncTask.execute runs on the serial executor, so lookups for fast typing queue and
            // finish in the order they were started.
            AsyncTask.execute(() -> {

                try {

                    // Reads the field when the task runs, not the text s of this change, so a
                    // queued task looks up the newest text.
                    if (!etPlace.getText().toString().isEmpty()) {
                        String placeName = etPlace.getText().toString();
                        // Geocoder lookup may do network I/O, which is why it stays off the UI
                        // thread; an I/O failure lands in the catch below.
                        addresses = geocoder.getFromLocationName(placeName, 1);

                        setAddress();

                    } else {
                        runOnUiThread(() -> tvAddress.setText(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The place was not resolved, so its earlier address must not be saved.
                    runOnUiThread(() -> {
                        tvAddress.setText("");
                        Toast.makeText(context, "Place Not found..,", Toast.LENGTH_SHORT).show();
                    });

                }

            });

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Clears the address text when the lookup found no match, so done saves no earlier place; add
     * stays as it was. It is called from worker threads, so it touches views only through
     * runOnUiThread.
     */
    private void setAddress() {
        // An empty result list only clears the text and leaves add and the POJO address untouched.
        if (addresses.size() > 0) {
            try {

                add = addresses.get(0);
                String location = "";

                // getMaxAddressLineIndex is -1 for an address with no lines, so the loop skips and
                // an empty text is shown; lines A and B give A, newline, B, newline.
                for (int i = 0; i <= add.getMaxAddressLineIndex(); i++) {

                    location += add.getAddressLine(i) + "\n";

                }
                // The static copy is what done checks before saving and what the stored
                // coordinates come from.
                POJO.setAdd(add);
                String finalLocation = location;
                runOnUiThread(() -> tvAddress.setText(finalLocation));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            runOnUiThread(() -> tvAddress.setText(""));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.customRing:

                // One item, kept usable across restarts, with a confirmation step before the
                // result comes back.
                MediaPickerConfig config = new MediaPickerConfig()
                        .setAllowMultiSelection(false)
                        .setUriPermanentAccess(true)
                        .setShowConfirmationDialog(true);

                // Single selection of an audio file (503). The picked Uri keeps permanent access.
                MediaPicker
                        .with(this, 503)
                        .setConfig(config)
                        .setFileMissingListener(() -> {

                        })
                        .onResult()
                        .subscribe(new Observer<ArrayList<Uri>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(ArrayList<Uri> uri) {

                                // Only the first picked item is used, matching single selection.
                                Uri u = uri.get(0);
                                if (u != null) {

                                    // The tone label set next is what steers done into the
                                    // tone-saving branch.
                                    file = new File(u.getPath());

                                    ringtone.setText(file.getName());
                                }

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                break;

            case R.id.ringerMode:

                // Silent becomes vibrate, vibrate becomes normal and normal becomes silent; the
                // first two steps give a vibration or a sound as feedback.
                switch (status) {
                    case AudioManager.RINGER_MODE_SILENT:

                        status = AudioManager.RINGER_MODE_VIBRATE;
                        vibrate();
                        ringIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_phone_vibration));
                        findViewById(R.id.customRing).setVisibility(View.GONE);
                        break;

                    case AudioManager.RINGER_MODE_VIBRATE:
                        status = AudioManager.RINGER_MODE_NORMAL;
                        playTone();
                        ringIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_speaker));
                        findViewById(R.id.customRing).setVisibility(View.VISIBLE);

                        break;

                    case AudioManager.RINGER_MODE_NORMAL:
                        status = AudioManager.RINGER_MODE_SILENT;
                        ringIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_mute));
                        findViewById(R.id.customRing).setVisibility(View.GONE);

                        break;
                }
                break;

            case R.id.done:

                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));

                // Stays 50 when the field is empty or not a number; 120m parses as 120, while abc
                // throws and the catch keeps 50.
                int radius = 50;
                try {

                    // replace removes every m, not just a trailing unit.
                    if (!etRadius.getText().toString().replace("m", "").equals("")) {

                        radius = Integer.parseInt(etRadius.getText().toString().replace("m", ""));
                    }
                } catch (Exception ignored) {


                }

                // With no address shown, this tap only resolves the place, off the UI thread.
                // Saving takes a second tap once the address text appears.
                if (tvAddress.getText().toString().isEmpty()) {
                    try {

                        if (!etPlace.getText().toString().isEmpty()) {
                            String placeName = etPlace.getText().toString();
                            AsyncTask.execute(() -> {
                                try {
                                    addresses = geocoder.getFromLocationName(placeName, 1);

                                    setAddress();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });

                        } else {

                            Toast.makeText(this, getResources().getString(R.string.place_prompt), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else if (POJO.getAdd() != null) {

                    // Reached only when an address is shown and a resolved place exists; the toast
                    // appears before the insert call.
                    Toast.makeText(this, getResources().getString(R.string.saved_rec), Toast.LENGTH_SHORT).show();

                    // No tone label means the row gets an empty tone path.
                    if (ringtone.getText().toString().isEmpty()) {

                        // With no chip view held, the geocoder's feature name names the place.
                        if (chip == null) {

                            locationViewModel.insert(new SavedLocations(add.getFeatureName(), add.getLatitude(), add.getLongitude(), tvAddress.getText().toString(), status, radius, "", "Place"));

                        } else if (chip.getId() != R.id.others_chip) {
                            locationViewModel.insert(new SavedLocations(chip.getText().toString(), add.getLatitude(), add.getLongitude(), tvAddress.getText().toString(), status, radius, "", "Place"));
                        } else {

                            // Under others, an empty tag falls back to the chip's own text;
                            // otherwise the typed tag names the place.
                            if (othersTag.getText().toString().equals("")) {

                                locationViewModel.insert(new SavedLocations(chip.getText().toString(), add.getLatitude(), add.getLongitude(), tvAddress.getText().toString(), status, radius, "", "Place"));

                            } else {
                                locationViewModel.insert(new SavedLocations(othersTag.getText().toString(), add.getLatitude(), add.getLongitude(), tvAddress.getText().toString(), status, radius, "", "Place"));

                            }

                        }
                    } else {
                        // The tone branch repeats the naming rules above, only adding the picked
                        // file's absolute path.
                        if (file != null) {

                            if (chip == null) {

                                locationViewModel.insert(new SavedLocations(add.getFeatureName(), add.getLatitude(), add.getLongitude(), tvAddress.getText().toString(), status, radius, file.getAbsolutePath(), "Place"));

                            } else if (chip.getId() != R.id.others_chip) {
                                locationViewModel.insert(new SavedLocations(chip.getText().toString(), add.getLatitude(), add.getLongitude(), tvAddress.getText().toString(), status, radius, file.getAbsolutePath(), "Place"));
                            } else {

                                if (othersTag.getText().toString().equals("")) {

                                    locationViewModel.insert(new SavedLocations(chip.getText().toString(), add.getLatitude(), add.getLongitude(), tvAddress.getText().toString(), status, radius, file.getAbsolutePath(), "Place"));

                                } else {
                                    locationViewModel.insert(new SavedLocations(othersTag.getText().toString(), add.getLatitude(), add.getLongitude(), tvAddress.getText().toString(), status, radius, file.getAbsolutePath(), "Place"));

                                }

                            }

                        }
                    }

                    // Shares the view model with code outside this screen through the static
                    // holder.
                    POJO.setLocationViewModel(locationViewModel);

                    // before_ringer records the device ringer mode at save time, next to the
                    // chosen mode; coordinates are kept as strings of the POJO address.
                    getSharedPreferences("locations", Context.MODE_PRIVATE)
                            .edit()
                            .putInt("before_ringer", am.getRingerMode())
                            .putInt("ringer", status)
                            .putString("loc_lng", String.valueOf(POJO.getAdd().getLongitude()))
                            .putString("loc_lat", String.valueOf(POJO.getAdd().getLatitude()))
                            .apply();
                    // The service is started after the preferences are written, and the screen
                    // then closes.
                    startService(new Intent(getApplicationContext(), MyLocationService.class));
                    finish();


                }
        }
    }

    /**
     * Previews normal mode with the default notification sound; any failure is only logged, so the
     * tap still updates the indicator.
     */
    private void playTone() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Previews vibrate mode with a 500 ms buzz; nothing happens if no vibrator service is
     * returned.
     */
    private void vibrate() {

        Vibrator vb = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);

        if (vb != null) {

            // VibrationEffect needs API 26; older devices use the plain duration call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vb.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vb.vibrate(500);
            }


        }
    }

    @Override
    protected void onDestroy() {
        // Frees the first banner with the screen; it is null only if onCreate stopped before
        // creating it.
        if(adViewFB_place_name!=null)
        {
            adViewFB_place_name.destroy();
        }
        super.onDestroy();
    }
}
