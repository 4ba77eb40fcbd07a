/*
 * Lets the user type a latitude and longitude, reverse-geocodes them to a street address, and
 * saves that place with a tag, ringer mode, radius and optional custom tone through
 * LocationViewModel. A text change in either coordinate field, or a done tap while no address is
 * shown, runs the Geocoder on a background thread and passes the first result to setAddress.
 * setAddress fills tvAddress and shares the address through POJO. A done tap with an address shown
 * inserts a SavedLocations row, writes ringer modes and coordinates to the "locations"
 * preferences, starts MyLocationService and closes the screen. A Facebook banner is shown, and an
 * AdMob banner is made visible and loaded only when the Facebook one reports an error.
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
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One onClick switch on the view id serves the ringer button, the done button and the custom tone
 * row.
 */
public class EnterCoordinatesActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Placement ID passed to the Facebook AdView built in onCreate.
     */
    public static final String bannerIDFB_CO_ORDIN = "YOUR_FB_BANNER_PLACEMENT_ID";
    AdRequest adRequest_am_enter_coordin;
    AdView adViewFB_enter_coordin;
    MaterialRadioButton chip;
    EditText othersTag;
    /**
     * Latest Geocoder result list, written from background threads by the watcher and by the done
     * tap, then read by setAddress.
     */
    List<Address> addresses;
    TextView ringtone;
    com.google.android.gms.ads.AdView mAdView_am_enter_coordin;
    Context context;
    /**
     * Chosen ringer mode, one of the AudioManager RINGER_MODE constants; it starts at vibrate and
     * goes into both the saved row and the "ringer" preference.
     */
    int status = AudioManager.RINGER_MODE_VIBRATE;
    /**
     * First geocoded address; the saved row takes its latitude and longitude, and takes its
     * feature name when no chip resolves.
     */
    Address add = null;
    Button done;
    RadioGroup chipGroup;
    ImageView ringIndicator;
    TextView tvAddress, info;
    EditText etLat, etLng, etRadius;
    AudioManager am;
    View ringerMode;
    /**
     * Picked custom tone file, null until the media picker returns one; its absolute path becomes
     * the row's tone path.
     */
    private File file;
    private LocationViewModel locationViewModel;

    FusedLocationProviderClient fusedLocationProviderClient;

    private Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_coordinates);

        // setStatusBarColor exists from API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set
        // for the window to paint the status bar in that color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.latlng_color_dark));
        }
        context = this;
        // Uses the device locale, so the address lines come back in the user's language.
        geocoder = new Geocoder(this, Locale.getDefault());
        // Read only when saving, to record the phone's ringer mode as it was before the profile
        // applies.
        am = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        etLat = findViewById(R.id.etLat);
        etLng = findViewById(R.id.etLng);
        etRadius = findViewById(R.id.et_radius);
        othersTag = findViewById(R.id.otherTag);
        tvAddress = findViewById(R.id.address);
        ringerMode = findViewById(R.id.ringerMode);
        ringIndicator = findViewById(R.id.ringIndi);
        info = findViewById(R.id.info);
        chipGroup = findViewById(R.id.chipGroup);

        //Facebook Banner....

        chipGroup.check(R.id.home_chip);
        // Created in code with a 50 dp banner height, so onDestroy releases it explicitly.
        adViewFB_enter_coordin = new AdView(this, bannerIDFB_CO_ORDIN, AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        RelativeLayout adContainer = findViewById(R.id.fb_banner_co_ordin);

        // Add the ad view to your activity layout
        adContainer.addView(adViewFB_enter_coordin);


        // Request an ad
        adViewFB_enter_coordin.loadAd();

        // AdMob banner from the layout; it stays as the layout defines it until the Facebook
        // onError callback below shows and loads it.
        mAdView_am_enter_coordin = findViewById(R.id.am_banner_e_co_ordin);


        adViewFB_enter_coordin.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                mAdView_am_enter_coordin.setVisibility(View.VISIBLE);
                adRequest_am_enter_coordin = new AdRequest.Builder().build();
                mAdView_am_enter_coordin.loadAd(adRequest_am_enter_coordin);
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


        chipGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Remember the checked chip; only "others" shows the custom tag field
            chip = findViewById(checkedId);
            if (checkedId == R.id.others_chip) {
                othersTag.setVisibility(View.VISIBLE);
            } else {
                // Clearing the tag when leaving others means a return to others starts with an
                // empty field.
                othersTag.setText("");
                othersTag.setVisibility(View.GONE);
            }

        });

        // The home chip was checked before the listener was attached, so the listener never fired
        // for it and chip is set here directly.
        chip = findViewById(R.id.home_chip);

        ringtone = findViewById(R.id.ringtone);
        findViewById(R.id.customRing).setOnClickListener(this);

        done = findViewById(R.id.done);

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);

        // status still holds its initial vibrate value here, so this shows the vibration icon and
        // hides the custom tone row; the other cases match the states onClick cycles through.
        switch (status) {
            case AudioManager.RINGER_MODE_NORMAL:
                ringIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_speaker));
                findViewById(R.id.customRing).setVisibility(View.VISIBLE);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                ringIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_phone_vibration));
                findViewById(R.id.customRing).setVisibility(View.GONE);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                ringIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_mute));
                findViewById(R.id.customRing).setVisibility(View.GONE);
                break;
        }


        // Both fields share one watcher, so a change to either starts a lookup with the current
        // values of both.
        etLat.addTextChangedListener(tw);
        etLng.addTextChangedListener(tw);
        ringerMode.setOnClickListener(this);
        done.setOnClickListener(this);

        locationViewModel = ViewModelProviders.of(this).get(LocationViewModel.class);
        // Puts the cursor before the last character; with the text "50m" it lands at index 2, just
        // before the m, so typing edits the number.
        etRadius.setSelection(etRadius.getText().length() - 1);


    }




    /**
     * Only onTextChanged does work; the other two callbacks are required by the interface.
     */
    TextWatcher tw = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A Geocoder lookup can block on network I/O, so each keystroke runs it on AsyncTask's
            // background executor and posts view updates back with runOnUiThread.
            AsyncTask.execute(() -> {
                try {
                    // With either field empty the address is wiped, which also makes the next done
                    // tap geocode instead of save.
                    if (!etLat.getText().toString().isEmpty() && !etLng.getText().toString().isEmpty()) {
                        // "12.5" and "-0.1" parse to 12.5 and -0.1, while a lone "-" or "." typed
                        // mid-entry throws NumberFormatException and goes to the catch below.
                        double latValue = Double.valueOf(etLat.getText().toString());
                        double lngValue = Double.valueOf(etLng.getText().toString());
                        // Asks for at most one result; a latitude outside -90..90 or a longitude
                        // outside -180..180 makes Geocoder throw IllegalArgumentException.
                        addresses = geocoder.getFromLocation(latValue, lngValue, 1);
                        setAddress();
                    } else {
                        runOnUiThread(() -> tvAddress.setText(""));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including a number that won't parse, ends here with a short
                    // toast and clears the address, so done saves no earlier place.
                    runOnUiThread(() -> {
                        tvAddress.setText("");
                        Toast.makeText(context, "Coordinates Mismatch..,", Toast.LENGTH_SHORT).show();
                    });
                }

            });


        }
    };

    /**
     * Runs on a background thread, from the watcher or the done button. An empty result list
     * clears tvAddress and leaves POJO unchanged.
     */
    private void setAddress() {
        // The address text is built up here and shown on the UI thread, because this method runs
        // off it.
        String msg = "";
        if (addresses.size() > 0) {
            try {
                add = addresses.get(0);

                // The bound is inclusive: with lines at indexes 0 and 1, getMaxAddressLineIndex
                // returns 1 and msg becomes "line0\nline1\n".
                for (int i = 0; i <= add.getMaxAddressLineIndex(); i++) {
                    msg += add.getAddressLine(i) + "\n";
                }
                // done checks POJO.getAdd() before saving and reads its coordinates for the
                // preferences.
                POJO.setAdd(add);
                // Copied into a local that is never reassigned, because the lambda can't capture
                // msg, which the loop reassigns.
                String finalMsg = msg;
                runOnUiThread(() -> tvAddress.setText(finalMsg));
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

            case R.id.ringerMode:
                // Each tap moves vibrate to normal, normal to silent and silent back to vibrate,
                // previewing the new mode and showing the custom tone row only for normal.
                switch (status) {
                    case AudioManager.RINGER_MODE_NORMAL:
                        status = AudioManager.RINGER_MODE_SILENT;
                        ringIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_mute));
                        findViewById(R.id.customRing).setVisibility(View.GONE);
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        status = AudioManager.RINGER_MODE_NORMAL;
                        // Plays the default notification sound so the user hears that normal mode
                        // is now chosen.
                        playTone();
                        ringIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_speaker));
                        findViewById(R.id.customRing).setVisibility(View.VISIBLE);
                        break;
                    case AudioManager.RINGER_MODE_SILENT:
                        status = AudioManager.RINGER_MODE_VIBRATE;
                        vibrate();
                        ringIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_phone_vibration));
                        findViewById(R.id.customRing).setVisibility(View.GONE);
                        break;
                }
                break;

            case R.id.done:
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
                // Default radius of 50, kept when the field is empty or doesn't parse.
                int radius = 50;
                try {
                    // The "m" suffix is stripped first: "120m" gives 120, "" gives 50, and "12.5m"
                    // throws NumberFormatException, which the empty catch swallows, so radius
                    // stays 50.
                    radius = etRadius.getText().toString().replace("m", "").equals("") ?
                            50 :
                            Integer.parseInt(etRadius.getText().toString().replace("m", ""));
                } catch (Exception e) {

                }

                // With no address shown yet, a tap only geocodes the typed coordinates, off the UI
                // thread, and fills tvAddress; nothing is saved until a later tap finds the
                // address present.
                if (tvAddress.getText().toString().isEmpty()) {
                    // Here the coordinates are parsed on the UI thread, so a malformed number is
                    // only logged by the outer catch, with no toast.
                    try {
                        if (!etLat.getText().toString().isEmpty() && !etLng.getText().toString().isEmpty()) {
                            double latValue = Double.valueOf(etLat.getText().toString());
                            double lngValue = Double.valueOf(etLng.getText().toString());
                            // The parsed values are captured before the background task starts, so
                            // only the lookup and setAddress run off the UI thread.
                            AsyncTask.execute(() -> {
                                try {
                                    addresses = geocoder.getFromLocation(latValue, lngValue, 1);
                                    setAddress();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        } else {
                            // Shown when either coordinate field is empty.
                            Toast.makeText(this, getResources().getString(R.string.latlng_prompt), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                else {
                    // A done tap with text in tvAddress but no address in POJO does nothing.
                    if (POJO.getAdd() != null) {
                        Toast.makeText(this, getResources().getString(R.string.saved_rec), Toast.LENGTH_SHORT).show();
                        // With no tone label the row stores an empty tone path.
                        if (ringtone.getText().toString().isEmpty()) {
                            // Label rule: no resolved chip uses the address's feature name, the
                            // others chip uses the typed tag if one was entered, and any other
                            // chip uses its own text.
                            if (chip == null) {
                                locationViewModel.insert(new SavedLocations(add.getFeatureName(),
                                        add.getLatitude(),
                                        add.getLongitude(),
                                        tvAddress.getText().toString(),
                                        status,
                                        radius,
                                        "",
                                        "LatLng"));
                            } else {
                                if (chip.getId() == R.id.others_chip) {
                                    if (!othersTag.getText().toString().equals("")) {
                                        locationViewModel.insert(new SavedLocations(othersTag.getText().toString(),
                                                add.getLatitude(),
                                                add.getLongitude(),
                                                tvAddress.getText().toString(),
                                                status,
                                                radius,
                                                "",
                                                "LatLng"));
                                    } else {
                                        locationViewModel.insert(new SavedLocations(chip.getText().toString(),
                                                add.getLatitude(),
                                                add.getLongitude(),
                                                tvAddress.getText().toString(),
                                                status,
                                                radius,
                                                "",
                                                "LatLng"));
                                    }

                                } else {
                                    locationViewModel.insert(new SavedLocations(chip.getText().toString(),
                                            add.getLatitude(),
                                            add.getLongitude(),
                                            tvAddress.getText().toString(),
                                            status,
                                            radius,
                                            "",
                                            "LatLng"));

                                }
                            }


                        } else {
                            // With a tone label shown, a row is inserted only when file is set,
                            // and it carries that file's absolute path.
                            if (file != null) {
                                if (chip == null) {
                                    locationViewModel.insert(new SavedLocations(add.getFeatureName(),
                                            add.getLatitude(),
                                            add.getLongitude(),
                                            tvAddress.getText().toString(),
                                            status,
                                            radius,
                                            file.getAbsolutePath(),
                                            "LatLng"));
                                } else {
                                    if (chip.getId() == R.id.others_chip) {
                                        if (!othersTag.getText().toString().equals("")) {
                                            locationViewModel.insert(new SavedLocations(othersTag.getText().toString(),
                                                    add.getLatitude(),
                                                    add.getLongitude(),
                                                    tvAddress.getText().toString(),
                                                    status,
                                                    radius,
                                                    file.getAbsolutePath(),
                                                    "LatLng"));
                                        } else {
                                            locationViewModel.insert(new SavedLocations(chip.getText().toString(),
                                                    add.getLatitude(),
                                                    add.getLongitude(),
                                                    tvAddress.getText().toString(),
                                                    status,
                                                    radius,
                                                    file.getAbsolutePath(),
                                                    "LatLng"));
                                        }

                                    } else {
                                        locationViewModel.insert(new SavedLocations(chip.getText().toString(),
                                                add.getLatitude(),
                                                add.getLongitude(),
                                                tvAddress.getText().toString(),
                                                status,
                                                radius,
                                                file.getAbsolutePath(),
                                                "LatLng"));
                                    }


                                }

                            }
                        }

                        // Hands the same ViewModel instance to POJO for code outside this screen.
                        POJO.setLocationViewModel(locationViewModel);

                        // "before_ringer" holds the phone's current ringer mode and "ringer" the
                        // chosen one; the coordinates are stored as strings taken from POJO's
                        // address.
                        getSharedPreferences("locations", Context.MODE_PRIVATE).edit()
                                .putInt("before_ringer", am.getRingerMode())
                                .putInt("ringer", status)
                                .putString("loc_lng", String.valueOf(POJO.getAdd().getLongitude()))
                                .putString("loc_lat", String.valueOf(POJO.getAdd().getLatitude()))
                                .apply();


                        // Started after the preferences are queued with apply, so the service's
                        // start follows the writes of this tap.
                        startService(new Intent(getApplicationContext(), MyLocationService.class));
                        // The fields are reset before finish, and clearing the chip selection goes
                        // through the listener, which also hides and empties the others tag.
                        etLat.setText("");
                        etLng.setText("");
                        tvAddress.setText("");
                        chipGroup.check(R.id.home_chip);
                        finish();
                    }
                }
                break;

            case R.id.customRing:
                // Single selection, persisted Uri access and a confirmation dialog before the pick
                // is returned.
                MediaPickerConfig config = new MediaPickerConfig()
                        .setAllowMultiSelection(false)
                        .setUriPermanentAccess(true)
                        .setShowConfirmationDialog(true);

                // 503 asks the picker for audio files.
                MediaPicker.with(this, 503)
                        .setConfig(config)
                        .setFileMissingListener(() -> {

                        })
                        .onResult()
                        .subscribe(new Observer<ArrayList<Uri>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {

                            }

                            @Override
                            public void onNext(@NonNull ArrayList<Uri> uris) {
                                // Only the first Uri is used, which fits the single-selection
                                // config.
                                Uri uri = uris.get(0);
                                if (uri != null) {
                                    // Treats the Uri's path as a file path; showing its name in
                                    // ringtone makes the tone label non-empty, which sends the
                                    // next save down the tone-file branch.
                                    file = new File(uri.getPath());

                                    ringtone.setText(file.getName());
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                break;
        }
    }


    /**
     * Any failure, such as the lookup giving no Ringtone, is caught and logged, so a missing sound
     * doesn't break the ringer toggle.
     */
    private void playTone() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone rt = RingtoneManager.getRingtone(getApplicationContext(), notification);
            rt.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A 500 ms one-shot at default amplitude; API 26 and later take a VibrationEffect, while older
     * releases use the vibrate(long) call.
     */
    private void vibrate() {
        Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(500);
            }
        }
    }

    @Override
    protected void onDestroy() {

        // The code-built Facebook banner is released before super.onDestroy; the null check covers
        // the field before onCreate has assigned it.
        if (adViewFB_enter_coordin != null) {
            adViewFB_enter_coordin.destroy();
        }
        super.onDestroy();
    }
}
