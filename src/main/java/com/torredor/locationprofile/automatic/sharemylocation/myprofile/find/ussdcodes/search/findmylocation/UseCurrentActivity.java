/*
 * Lets the user save the device's current location as a profile. It reads the last known fix from
 * the fused location client, turns it into one address shown on screen, and collects a label from
 * the radio group, a radius in metres and a ringer mode that cycles on each tap. On done it
 * inserts a SavedLocations row through the LocationViewModel, writes the old and chosen ringer
 * modes and the coordinates to the "locations" preferences, starts MyLocationService and finishes.
 * The fields add, chip, file and status carry state from onCreate's callbacks into onClick, so
 * saving depends on the geocoding callback having run first.
 */
package com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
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

public class UseCurrentActivity extends AppCompatActivity implements View.OnClickListener {
    EditText etRadius;
    EditText othersTag;
    TextView tvAddress;
    TextView info;
    View ringerMode;
    TextView ringtone;
    Button done;
    Context context;
    AudioManager am;
    ImageView ringIndicator;
    /**
     * Starts as vibrate. The startup icon switch, each ringerMode tap and the save all read it,
     * and it is stored both in the row and as the "ringer" preference.
     */
    int status = AudioManager.RINGER_MODE_VIBRATE;
    /**
     * Filled by the geocoder with at most one entry, because maxResults is 1.
     */
    List<Address> addresses;
    /**
     * First geocoded address, set in setAddress at the same time as POJO's copy. The save branches
     * read its coordinates and feature name, so it must be set before done is pressed.
     */
    Address add = null;
    com.google.android.gms.ads.AdView mAdView_am_use_cur_loc;
    public static final String bannerIDFB_CUR_LOC = "YOUR_FB_BANNER_PLACEMENT_ID";
    AdRequest adRequest_am_use_cur_loc;
    AdView adViewFB_use_cur_loc;
    /**
     * Radio button currently checked, kept up to date by the group listener. Its text is the
     * default label for a saved location.
     */
    MaterialRadioButton chip;
    /**
     * Ringtone file chosen in the media picker. Its absolute path is stored only when the ringtone
     * label is non-empty.
     */
    private File file;
    LocationViewModel locationViewModel;
    RadioGroup chipGroup;
    FusedLocationProviderClient fusedLocationProviderClient;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_current);
        context = this;
        // setStatusBarColor only exists from API 21, so older devices keep the default bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.cl_color_dark));
        }


        // Uses the default locale so the address lines come back in the device language.
        final Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        am = (AudioManager) getBaseContext().getSystemService(AUDIO_SERVICE);
        etRadius = findViewById(R.id.et_radius);
        othersTag = findViewById(R.id.otherTag);
        tvAddress = findViewById(R.id.address);
        ringerMode = findViewById(R.id.ringerMode);
        ringIndicator = findViewById(R.id.ringIndi);
        done = findViewById(R.id.done);

        info = findViewById(R.id.info);
        chipGroup = findViewById(R.id.chipGroup);
        chipGroup.check(R.id.home_chip);

        adViewFB_use_cur_loc = new AdView(this, bannerIDFB_CUR_LOC, AdSize.BANNER_HEIGHT_50);

        RelativeLayout ln = findViewById(R.id.fb_banner_current_loc);
        ln.addView(adViewFB_use_cur_loc);
        adViewFB_use_cur_loc.loadAd();

        mAdView_am_use_cur_loc = findViewById(R.id.am_banner_e_current_loc);

        // Only onError does anything: if the Facebook banner fails, the Google banner from the
        // layout is made visible and loaded in its place. The other callbacks are empty.
        adViewFB_use_cur_loc.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                mAdView_am_use_cur_loc.setVisibility(View.VISIBLE);
                adRequest_am_use_cur_loc = new AdRequest.Builder().build();
                mAdView_am_use_cur_loc.loadAd(adRequest_am_use_cur_loc);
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

        // Picking the "others" chip shows the free-text tag. Any other chip clears and hides it,
        // so a typed tag is never saved under a different chip.
        chipGroup.setOnCheckedChangeListener((chipGroup, checkedId) -> {
            chip = findViewById(checkedId);
            if (checkedId == R.id.others_chip) {
                othersTag.setVisibility(View.VISIBLE);
            } else {
                othersTag.setText("");
                othersTag.setVisibility(View.GONE);
            }
        });

        // chipGroup.check(home_chip) ran before the listener was attached, so the initial chip is
        // set here by hand. Otherwise it stays null until the user taps a chip.
        chip = findViewById(R.id.home_chip);

        ringtone = findViewById(R.id.ringtone);
        findViewById(R.id.customRing).setOnClickListener(this);


        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);

        // status still holds its field initialiser value here, so this always shows the vibration
        // icon and hides the custom ringtone button. It uses the same mode-to-icon mapping as the
        // ringerMode tap.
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
        ringerMode.setOnClickListener(this);


        done.setOnClickListener(this);
        // Scoped to this activity; the same instance is later passed to POJO for the service.
        locationViewModel = ViewModelProviders.of(this).get(LocationViewModel.class);

        // Puts the cursor before the last character. For example, with the text "50m" it lands at
        // index 2, just before the "m" that onClick strips.
        etRadius.setSelection(etRadius.getText().length() - 1);

        // Needs fine or coarse location. With neither granted, onCreate returns here, after the
        // buttons and the view model are set up.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Runs on the main thread. Geocoding asks for one result. If it throws, an error toast
        // appears and tvAddress stays empty, and that later blocks saving.
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(location -> {
            // Got last known location. In some rare situations this can be null.
            if (location != null) {
                // Logic to handle location object
                try {
                    addresses = geocoder.getFromLocation(
                            location.getLatitude(),
                            location.getLongitude(),
                            1);
                    setAddress();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.cl_error_prompt), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    /**
     * Handles three views by id: the custom ringtone picker, the done button and the ringer mode
     * toggle.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.customRing:
                // Single selection with lasting URI access and a confirmation dialog, so onNext
                // receives a list holding the one chosen Uri.
                MediaPickerConfig config = new MediaPickerConfig()
                        .setAllowMultiSelection(false)
                        .setUriPermanentAccess(true)
                        .setShowConfirmationDialog(true);
                // 503: media type passed to the picker
                MediaPicker.with(this, 503)
                        .setConfig(config)
                        .setFileMissingListener(() -> {
                            // file is missing
                        })
                        .onResult()
                        .subscribe(new Observer<ArrayList<Uri>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(ArrayList<Uri> uris) {
                                // Only the first Uri is used. It is turned into a File from its
                                // path, and the file name shown in the ringtone label is what
                                // later picks the save branch that stores a path.
                                Uri uri = uris.get(0);
                                if (uri != null) {
                                    file = new File(uri.getPath());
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

            case R.id.done:

                view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
                // Radius falls back to 50. "m" is stripped before parsing: "120m" gives 120, empty
                // text gives 50, and text like "12.5m" throws NumberFormatException, which is
                // swallowed, so 50 is kept.
                int rad = 50;
                try {
                    rad = !etRadius.getText().toString().replace("m", "").equals("") ? Integer.parseInt(etRadius.getText().toString().replace("m", "")) : 50;
                } catch (Exception e) {
                }
                //save Location
                if (!(tvAddress.getText().toString().isEmpty())) {
                    // If POJO holds no address, nothing happens and no toast is shown.
                    if (POJO.getAdd() != null) {
                        Toast.makeText(UseCurrentActivity.this, getResources().getString(R.string.saved_rec), Toast.LENGTH_SHORT).show();
                        // Label rules: no chip uses the address feature name; any chip other than
                        // "others" uses the chip text; "others" uses the typed tag, or the chip
                        // text when the tag is empty. With no ringtone chosen, an empty string is
                        // stored as the ringtone path.
                        if (ringtone.getText().toString().isEmpty()) {
                            if (chip == null) {
                                locationViewModel.insert(new SavedLocations(add.getFeatureName(), add.getLatitude(), add.getLongitude(), tvAddress.getText().toString(), status, rad, "","cl"));
                            } else if (chip.getId() != R.id.others_chip) {
                                locationViewModel.insert(new SavedLocations(chip.getText().toString(), add.getLatitude(), add.getLongitude(), tvAddress.getText().toString(), status, rad, "","cl"));

                            } else {
                                if (!othersTag.getText().toString().equals("")) {
                                    locationViewModel.insert(new SavedLocations(othersTag.getText().toString(), add.getLatitude(), add.getLongitude(), tvAddress.getText().toString(), status, rad, "","cl"));

                                } else {
                                    locationViewModel.insert(new SavedLocations(chip.getText().toString(), add.getLatitude(), add.getLongitude(), tvAddress.getText().toString(), status, rad, "","cl"));
                                }
                            }
                        } else {
                            // Same label rules as above, but the picked file's absolute path is
                            // stored as the ringtone.
                            if (file != null) {
                                if (chip == null) {
                                    locationViewModel.insert(new SavedLocations(add.getFeatureName(), add.getLatitude(), add.getLongitude(), tvAddress.getText().toString(), status, rad, file.getAbsolutePath(),"cl"));
                                } else if (chip.getId() != R.id.others_chip) {
                                    locationViewModel.insert(new SavedLocations(chip.getText().toString(), add.getLatitude(), add.getLongitude(), tvAddress.getText().toString(), status, rad, file.getAbsolutePath(),"cl"));

                                } else {
                                    if (!othersTag.getText().toString().equals("")) {
                                        locationViewModel.insert(new SavedLocations(othersTag.getText().toString(), add.getLatitude(), add.getLongitude(), tvAddress.getText().toString(), status, rad, file.getAbsolutePath(),"cl"));

                                    } else {
                                        locationViewModel.insert(new SavedLocations(chip.getText().toString(), add.getLatitude(), add.getLongitude(), tvAddress.getText().toString(), status, rad, file.getAbsolutePath(),"cl"));
                                    }
                                }

                            }
                        }


                        //StartService
                        POJO.setLocationViewModel(locationViewModel);
                        // "before_ringer" records the device's ringer mode as it is now, and
                        // "ringer" records the chosen one. Coordinates are stored as strings taken
                        // from POJO's address. apply() updates the in-memory preferences at once,
                        // before the service is started.
                        SharedPreferences loc = getSharedPreferences("locations", Context.MODE_PRIVATE);
                        loc.edit()
                                .putInt("before_ringer", am.getRingerMode())
                                .putInt("ringer", status)
                                .putString("loc_lng", String.valueOf(POJO.getAdd().getLongitude()))
                                .putString("loc_lat", String.valueOf(POJO.getAdd().getLatitude()))
                                .apply();

                        // The service is started only after the row insert, the view model
                        // hand-off and the preference writes above.
                        startService(new Intent(getApplicationContext(), MyLocationService.class));
                        tvAddress.setText("");
                        // Resets the form to its startup state before closing.
                        chipGroup.check(R.id.home_chip);
                        finish();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.cl_error_prompt), Toast.LENGTH_SHORT).show();
                }


                break;
            case R.id.ringerMode:

                // Each tap cycles silent → vibrate → normal → silent. Entering vibrate gives a 500
                // ms buzz and entering normal plays the default notification sound as a preview.
                // The custom ringtone button is visible only in normal mode.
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


        }
    }


    private void setAddress() {
        if (addresses.size() > 0) {

            try {
                add = addresses.get(0);
                String addressStr = "";
                for (int i = 0; i <= add.getMaxAddressLineIndex(); i++)
                    addressStr += add.getAddressLine(i) + "\n";
                POJO.setAdd(add);

                final String finalAddressStr = addressStr;
                runOnUiThread(() -> tvAddress.setText(finalAddressStr));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays the default notification sound once as a preview of normal mode. Any exception, such
     * as a missing ringtone, is logged and ignored.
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
     * Buzzes for 500 ms. VibrationEffect exists only from API 26, so older devices use the plain
     * duration overload. Nothing happens if there is no vibrator service.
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
        // Releases the Facebook banner before the activity is torn down.
        if (adViewFB_use_cur_loc != null) {
            adViewFB_use_cur_loc.destroy();
        }
        super.onDestroy();
    }
}
