/*
 * Edits one saved location record taken from POJO and saves it again with the same id. onCreate
 * fills the form from that record and reverse-geocodes its coordinates. Each edit to the latitude
 * or longitude starts a new background lookup that replaces add, the address shared between the
 * watcher, setAddress and the done handler. Pressing done builds a SavedLocations record from add,
 * the chosen name chip, the ringer mode in status, the radius and the ringtone file, and inserts
 * it through LocationViewModel. It then writes the ringer and coordinate values to the "locations"
 * preferences, starts MyLocationService and closes the screen.
 */
package com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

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
 * Handles clicks from three views: the done button, the ringer-mode toggle and the custom ringtone
 * row.
 */
public class EditCoordinateActivity extends AppCompatActivity implements View.OnClickListener {

    View ringingMode;
    Button done;
    RadioGroup chipGroup;
    ImageView ringIndicator;
    EditText etRadius, etLat, etLng, othersTag;
    /**
     * Ringer mode to save, as an AudioManager.RINGER_MODE_* value; starts from the record and is
     * cycled by the ringer toggle.
     */
    private int status;
    AudioManager am;
    TextView tvAddress, ringtone;
    private Geocoder geocoder;
    /**
     * Latest geocoder result list; it is written from both the main thread and background threads.
     */
    private List<Address> addresses;
    /**
     * First address from the latest lookup, or null after an empty, failed or incomplete lookup;
     * done takes the saved coordinates from it.
     */
    private Address add;
    private LocationViewModel locationViewModel;
    /**
     * Checked name chip, set by the chip group listener; it stays null until that listener runs.
     */
    MaterialRadioButton chip;
    /**
     * Record being edited; its id and saved state are copied unchanged into the record that done
     * inserts.
     */
    SavedLocations sl;
    /**
     * Ringtone file whose absolute path done saves; it is set from the record's path or from the
     * media picker.
     */
    private File file;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        // setStatusBarColor exists only from API 21. The system-bar-backgrounds flag is needed for
        // the window to draw that color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(getResources().getColor(R.color.latlng_color_dark));
        }
        // POJO must already hold the record to edit, because sl is dereferenced below without a
        // null check.
        sl = POJO.getSl();
        am = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        geocoder = new Geocoder(this, Locale.getDefault());
        etLat = findViewById(R.id.etLat);
        etLng = findViewById(R.id.etLng);
        etRadius = findViewById(R.id.et_radius);
        othersTag = findViewById(R.id.otherTag);
        ringingMode = findViewById(R.id.ringerMode);
        chipGroup = findViewById(R.id.chipGroup);
        ringIndicator = findViewById(R.id.ringIndi);
        done = findViewById(R.id.done);
        tvAddress = findViewById(R.id.address);
        ringtone = findViewById(R.id.ringtone);
        findViewById(R.id.customRing).setOnClickListener(this);
        // The radius is shown with an "m" suffix, for example 100 becomes "100m"; done strips it
        // again before parsing.
        etRadius.setText(sl.getRadius() + "m");
        etLng.setText(sl.getLongitude() + "");
        etLat.setText(sl.getLatitude() + "");
        String ringtonePath = sl.getRingtone();
        // An empty path means no custom ringtone, and the label stays empty. getRingtone must not
        // return null here.
        if (!ringtonePath.isEmpty()) {
            file = new File(ringtonePath);
            ringtone.setText(file.getName());
        }
        // status starts as the stored mode. The switch sets the matching icon and shows the custom
        // ringtone row only in normal (sound) mode.
        status = sl.getRinger_mode();
        switch (sl.getRinger_mode()) {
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
        // The listener is registered before the name switch below, so the check calls there run it
        // and set chip whenever the checked id changes. Any chip other than "others" clears and
        // hides the custom tag.
        chipGroup.setOnCheckedChangeListener((group, checkedId) -> {
            chip = findViewById(checkedId);
            if (checkedId == R.id.others_chip) {
                othersTag.setVisibility(View.VISIBLE);
            } else {
                othersTag.setText("");
                othersTag.setVisibility(View.GONE);
            }
        });

        // "Home", "Work" and "Office" map to their own chips. Any other name selects "others" and
        // puts the name into the tag field.
        switch (sl.getName()) {
            case "Home":
                chipGroup.check(R.id.home_chip);
                break;
            case "Work":
                chipGroup.check(R.id.work_chip);
                break;
            case "Office":
                chipGroup.check(R.id.office_chip);
                break;
            default:
                chipGroup.check(R.id.others_chip);
                othersTag.setText(sl.getName());
                othersTag.setVisibility(View.VISIBLE);
                break;
        }
        try {
            // This first lookup runs on the main thread with a limit of one result. If it throws,
            // it is only logged, leaving add null and the address text empty until the coordinates
            // are edited.
            addresses = geocoder.getFromLocation(
                    sl.getLatitude(),
                    sl.getLongitude(), 1);
            setAddress();

        } catch (Exception e) {
            e.printStackTrace();
        }
        ringingMode.setOnClickListener(this);
        done.setOnClickListener(this);
        locationViewModel = ViewModelProviders.of(this).get(LocationViewModel.class);
        // The watchers are attached only after the fields are filled, so the setText calls above
        // do not start extra lookups.
        etLat.addTextChangedListener(tw);
        etLng.addTextChangedListener(tw);
        // Place the cursor before the trailing "m"
        etRadius.setSelection(etRadius.getText().length() - 1);
    }

    /**
     * Shared by the latitude and longitude fields. Every text change starts a fresh
     * reverse-geocoding attempt from the current contents of both fields.
     */
    TextWatcher tw = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Reverse geocoding runs off the main thread
            AsyncTask.execute(() -> {
                try {
                    if (!etLat.getText().toString().isEmpty() && !etLng.getText().toString().isEmpty()) {
                        // Partial input such as "-" or "." fails to parse here, so the catch below
                        // clears the address and shows the mismatch toast.
                        Double lat = Double.valueOf(etLat.getText().toString());
                        Double lng = Double.valueOf(etLng.getText().toString());

                        // The saved latitude and longitude come from add, the geocoder's result,
                        // not from the typed text, so done saves the address this lookup
                        // produced, or nothing when it found none.
                        addresses = geocoder.getFromLocation(
                                lat,
                                lng, 1);
                        setAddress();
                    } else {
                        // If either field is empty, there is nothing to geocode. Clearing add
                        // stops done from saving the previous place.
                        add = null;
                        runOnUiThread(() -> tvAddress.setText(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    add = null;
                    runOnUiThread(() -> {
                        tvAddress.setText("");
                        Toast.makeText(getApplicationContext(), "Coordinates Mismatch..,", Toast.LENGTH_SHORT).show();
                    });
                }

            });
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Takes the first result, joins its address lines with a newline after each one, and posts the
     * text to the UI thread because it is also called from background threads. An empty list
     * clears add and the shown text, so done saves no earlier place, and a null list throws
     * before the try, so callers must catch.
     */
    private void setAddress() {
        // setAddress throws before its own try when addresses is null; both of its callers wrap it
        // in a catch.
        if (addresses.size() > 0) {
            try {
                add = addresses.get(0);
                String res = "";
                // getMaxAddressLineIndex is -1 when the address has no lines, so the loop is
                // skipped and the text is empty. Two lines "A" and "B" give "A\nB\n".
                for (int i = 0; i <= add.getMaxAddressLineIndex(); i++) {
                    res += add.getAddressLine(i) + "\n";
                }
                // The lambda needs an effectively final copy, because res is reassigned inside the
                // loop.
                String finalRes = res;
                runOnUiThread(() -> {
                    tvAddress.setText(finalRes);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            add = null;
            runOnUiThread(() -> tvAddress.setText(""));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.done:
                Animation anim = AnimationUtils.loadAnimation(this.getApplicationContext(), android.R.anim.fade_in);
                v.startAnimation(anim);
                // Default radius in metres, used when the field is blank or cannot be parsed.
                int radius = 50;

                try {
                    // Every "m" is removed before parsing. "120m" gives 120, "m" gives "" and so
                    // 50, and "12a" throws, leaving 50.
                    radius = etRadius.getText().toString().replace("m", "").equals("") ? 50 :
                            Integer.parseInt(etRadius.getText().toString().replace("m", ""));
                } catch (Exception ignored) {
                }

                try {
                    // With an empty ringtone label, an empty path is saved. Otherwise the selected
                    // file's absolute path is saved.
                    if (ringtone.getText().toString().isEmpty()) {
                        // The name is chosen as follows: with no chip, the geocoded feature name;
                        // for home, work or office, the chip text; for "others", the typed tag, or
                        // the chip text when the tag is blank.
                        if (chip == null) {
                            // Every branch reads add. When add is null, this call throws, and the
                            // catch below skips the toasts, the preference writes, the service
                            // start and finish, so the screen stays open.
                            locationViewModel.insert(new SavedLocations(sl.getId(),
                                    add.getFeatureName(),
                                    add.getLatitude(),
                                    add.getLongitude(),
                                    tvAddress.getText().toString(),
                                    status,
                                    radius, "",
                                    sl.getSavedState()));
                        } else {
                            // The same name rules as the branch above apply here.
                            if (chip.getId() != R.id.others_chip) {
                                locationViewModel.insert(new SavedLocations(sl.getId(),
                                        chip.getText().toString(),
                                        add.getLatitude(),
                                        add.getLongitude(),
                                        tvAddress.getText().toString(),
                                        status,
                                        radius, "",
                                        sl.getSavedState()));
                            } else {
                                if (!othersTag.getText().toString().equals("")) {
                                    locationViewModel.insert(new SavedLocations(sl.getId(),
                                            othersTag.getText().toString(),
                                            add.getLatitude(),
                                            add.getLongitude(),
                                            tvAddress.getText().toString(),
                                            status,
                                            radius, "",
                                            sl.getSavedState()));
                                } else {
                                    locationViewModel.insert(new SavedLocations(sl.getId(),
                                            chip.getText().toString(),
                                            add.getLatitude(),
                                            add.getLongitude(),
                                            tvAddress.getText().toString(),
                                            status,
                                            radius,
                                            "",
                                            sl.getSavedState()));
                                }
                            }
                        }
                    } else {
                        // In this branch the label is set, and the path saved is the one held by
                        // file.
                        if (file != null) {
                            if (chip == null) {
                                locationViewModel.insert(new SavedLocations(sl.getId(),
                                        add.getFeatureName(),
                                        add.getLatitude(),
                                        add.getLongitude(),
                                        tvAddress.getText().toString(),
                                        status,
                                        radius, file.getAbsolutePath(),
                                        sl.getSavedState()));
                            } else {
                                if (chip.getId() != R.id.others_chip) {
                                    locationViewModel.insert(new SavedLocations(sl.getId(),
                                            chip.getText().toString(),
                                            add.getLatitude(),
                                            add.getLongitude(),
                                            tvAddress.getText().toString(),
                                            status,
                                            radius, file.getAbsolutePath(),
                                            sl.getSavedState()));
                                } else {
                                    if (!othersTag.getText().toString().equals("")) {
                                        locationViewModel.insert(new SavedLocations(sl.getId(),
                                                othersTag.getText().toString(),
                                                add.getLatitude(),
                                                add.getLongitude(),
                                                tvAddress.getText().toString(),
                                                status,
                                                radius, file.getAbsolutePath(),
                                                sl.getSavedState()));
                                    } else {
                                        locationViewModel.insert(new SavedLocations(sl.getId(),
                                                chip.getText().toString(),
                                                add.getLatitude(),
                                                add.getLongitude(),
                                                tvAddress.getText().toString(),
                                                status,
                                                radius, file.getAbsolutePath(),
                                                sl.getSavedState()));
                                    }
                                }
                            }
                        }
                    }
                    // Shown only once add, the geocoded address, was there to save.
                    Toast.makeText(this, getResources().getString(R.string.updated_rec), Toast.LENGTH_SHORT).show();
                    // The view model is shared through POJO for other parts of the app to use.
                    POJO.setLocationViewModel(locationViewModel);
                    SharedPreferences.Editor editor = getSharedPreferences(
                            "locations", Context.MODE_PRIVATE).edit();
                    // before_ringer stores the device's ringer mode at save time, and ringer
                    // stores the mode chosen on this screen.
                    editor.putInt("before_ringer", am.getRingerMode());
                    editor.putInt("ringer", status);
                    // The coordinates are stored as strings taken from the geocoded address, not
                    // from the text fields.
                    editor.putString("loc_lng", String.valueOf(add.getLongitude()));
                    editor.putString("loc_lat", String.valueOf(add.getLatitude()));
                    editor.apply();
                    // The location service is started after the preferences have been applied.
                    startService(new Intent(getApplicationContext(), MyLocationService.class));
                    Toast.makeText(this, "Updated Record", Toast.LENGTH_SHORT).show();
                    // This is reached only when no step above threw, so the activity closes only
                    // after a successful save.
                    this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.customRing:
                // The picker allows one file, asks for a confirmation dialog and requests lasting
                // access to the returned Uri.
                MediaPickerConfig mediaPickerConfig = new MediaPickerConfig()
                        .setAllowMultiSelection(false)
                        .setUriPermanentAccess(true)
                        .setShowConfirmationDialog(true);
                MediaPicker.with(this, 503)
                        .setConfig(mediaPickerConfig)
                        .setFileMissingListener(() -> {
                        })
                        .onResult()
                        .subscribe(new Observer<ArrayList<Uri>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(ArrayList<Uri> value) {
                                // With multi-selection off, only the first Uri in the result list
                                // is read.
                                Uri uri = value.get(0);
                                if (uri != null) {
                                    // The file is built from the Uri path and replaces the
                                    // ringtone loaded from the record, so the next done saves the
                                    // picked file.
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
            case R.id.ringerMode:
                // Cycle: mute -> vibrate -> sound -> mute
                switch (status) {
                    // Each tap moves to the next mode and gives a preview: a vibration when
                    // entering vibrate mode, a notification sound when entering sound mode,
                    // nothing when entering mute. The custom ringtone row is visible only in sound
                    // mode.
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

    /**
     * Plays the default notification sound once as a preview. Any failure, such as getRingtone
     * returning null, is caught and logged.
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
     * Vibrates for 500 ms. From API 26 this uses a one-shot VibrationEffect at the default
     * amplitude; older versions use the plain duration call. Nothing happens if the service is
     * unavailable.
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
}
