/*
 * Edits one saved place: the screen is filled from the SavedLocations returned by POJO.getSl(),
 * including its radius, ringer mode, ringtone file name and name chip, and its stored coordinates
 * are reverse-geocoded into the address view. Typing a place name forward-geocodes it on a
 * background thread through the shared addresses list, and setAddress keeps the first match in
 * address and displays its lines. Tapping the ringer view cycles silent, vibrate and normal, and
 * only normal shows the custom ringtone row. The done button inserts a SavedLocations with the
 * edited record's id, writes ringer and coordinate preferences, starts MyLocationService and
 * closes the activity.
 */
package com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation;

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

public class EditPlacesActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * othersTag is visible only while the others chip is checked, and when it is not empty its
     * text becomes the saved name.
     */
    EditText etPlace, etRadius, othersTag;
    ImageView ringIndicator;
    View ringingMode;
    RadioGroup chipGroup;
    TextView tvAddress, ringtone;
    private Geocoder geocoder;
    /**
     * The record being edited; onCreate seeds every view from it, and each insert on done reuses
     * its id.
     */
    SavedLocations savedLocations;
    /**
     * Result of the latest geocoder call, written from onCreate and from background tasks and read
     * by setAddress, which uses only the first entry.
     */
    private List<Address> addresses;
    Button done;
    AudioManager audioManager;
    /**
     * Set by the group listener to the checked radio button; it stays null until that listener
     * first runs, and done then falls back to the geocoder feature name.
     */
    MaterialRadioButton chip;
    /**
     * First match from the latest non-empty geocoder result; the coordinates and feature name
     * saved on done come from here, not from the record.
     */
    private Address address;
    private LocationViewModel locationViewModel;
    /**
     * The ringer mode to save, one of the AudioManager RINGER_MODE constants, seeded from the
     * record and changed by the ringer view's cycle.
     */
    private int status;
    /**
     * Ringtone file, taken from the record's stored path or from the picker; its absolute path is
     * what done saves.
     */
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_place);
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.place_color_dark));
        }
        // Read before any view is filled, because radius, ringtone, ringer mode and name all come
        // from this record.
        savedLocations = POJO.getSl();
        audioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        geocoder = new Geocoder(this, Locale.getDefault());
        etPlace = findViewById(R.id.etPlace);
        etRadius = findViewById(R.id.et_radius);
        // The radius is shown with an m suffix, so 50 shows as "50m"; done strips the m again
        // before parsing.
        etRadius.setText(savedLocations.getRadius() + "m");
        othersTag = findViewById(R.id.otherTag);
        ringIndicator = findViewById(R.id.ringIndi);
        ringingMode = findViewById(R.id.ringerMode);
        chipGroup = findViewById(R.id.chipGroup);
        tvAddress = findViewById(R.id.address);
        done = findViewById(R.id.done);
        ringtone = findViewById(R.id.ringtone);
        findViewById(R.id.customRing).setOnClickListener(EditPlacesActivity.this);
        // An empty stored path means no custom ringtone, so file stays null and the label keeps
        // its layout text.
        String ringtonePath = savedLocations.getRingtone();
        if (!ringtonePath.isEmpty()) {
            file = new File(ringtonePath);
            ringtone.setText(file.getName());
        }
        // This switch matches the one in onClick: only normal mode shows the custom ringtone row,
        // since silent and vibrate play no tone.
        status = savedLocations.getRinger_mode();
        switch (savedLocations.getRinger_mode()) {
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
        // The listener is set before the name switch below, so the check calls there run it and
        // fill chip.
        chipGroup.setOnCheckedChangeListener((group, checkedId) -> {
            //this will give you the object of selectedRadioButton
            chip = findViewById(checkedId);
            if (checkedId == R.id.others_chip) {
                othersTag.setVisibility(View.VISIBLE);
            } else {
                othersTag.setText("");
                othersTag.setVisibility(View.GONE);
            }
        });
        // Home, Work and Office map to their chips; any other name checks the others chip and goes
        // into the free-text tag, which the listener leaves intact because it clears the tag only
        // for the other chips.
        switch (savedLocations.getName()) {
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
                othersTag.setText(savedLocations.getName());
                othersTag.setVisibility(View.VISIBLE);
                break;
        }
        // Asks for at most one match on the UI thread; an exception from the lookup is printed and
        // leaves the address view as laid out.
        try {
            addresses = geocoder.getFromLocation(savedLocations.getLatitude(), savedLocations.getLongitude(), 1);
            setAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ringingMode.setOnClickListener(this);
        done.setOnClickListener(this);
        // ViewModelProviders.of(this) scopes the view model to this activity.
        locationViewModel = ViewModelProviders.of(this).get(LocationViewModel.class);
        etPlace.addTextChangedListener(textWatcher);
        // Puts the cursor just before the trailing m: "50m" has length 3, giving position 2.
        etRadius.setSelection(etRadius.getText().length() - 1);
    }

    /**
     * Joins every line of the first match with a newline and shows it, also storing the match in
     * address and POJO.setAdd; runOnUiThread lets the watcher and done call this from AsyncTask
     * threads, and from onCreate the update runs at once.
     */
    private void setAddress() {
        if (addresses.size() > 0) {
            try {
                address = addresses.get(0);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                    sb.append(address.getAddressLine(i)).append("\n");
                POJO.setAdd(address);
                runOnUiThread(() -> tvAddress.setText(sb.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // No match: the earlier address goes, so done saves no place that was not found.
            runOnUiThread(() -> tvAddress.setText(""));
        }
    }

    /**
     * Only onTextChanged acts; each keystroke queues its own lookup, and AsyncTask.execute runs
     * queued lookups one after another, so the last one to finish sets the address.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            AsyncTask.execute(() -> {
                try {
                    // Reads the view's current text instead of s, so a queued lookup uses whatever
                    // is typed when it runs.
                    if (!etPlace.getText().toString().isEmpty()) {
                        String place = etPlace.getText().toString();
                        addresses = geocoder.getFromLocationName(place, 1);
                        setAddress();
                    } else {
                        // An empty place name clears the address view, so done then prompts for a
                        // place instead of saving.
                        runOnUiThread(() -> tvAddress.setText(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The place was not resolved, so its earlier address must not be saved.
                    runOnUiThread(() -> tvAddress.setText(""));
                }
            });
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onClick(View v) {
        // Handles the three views registered with this listener: the done button, the ringer view
        // and the custom ringtone row.
        switch (v.getId()) {
            case R.id.done:
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
                int radius = 50;
                try {
                    // Every m is removed before parsing: "120m" gives 120, "" or "m" gives 50, and
                    // "12km" becomes "12k", which throws and keeps the default 50.
                    radius = etRadius.getText().toString().replace("m", "").equals("") ? 50 : Integer.parseInt(etRadius.getText().toString().replace("m", ""));
                } catch (Exception e) {
                }
                // With no address shown yet, this tap only geocodes the typed place, off the UI
                // thread, and fills the address view; saving takes a second tap once an address is
                // displayed.
                if (tvAddress.getText().toString().isEmpty()) {
                    try {
                        if (!etPlace.getText().toString().isEmpty()) {
                            String place = etPlace.getText().toString();
                            AsyncTask.execute(() -> {
                                try {
                                    addresses = geocoder.getFromLocationName(place, 1);
                                    setAddress();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        } else {
                            Toast.makeText(EditPlacesActivity.this, getResources().getString(R.string.place_prompt), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (address != null) {
                        Toast.makeText(EditPlacesActivity.this, getResources().getString(R.string.updated_rec), Toast.LENGTH_SHORT).show();
                        // The two insert branches differ only in the ringtone path: an empty
                        // string when no ringtone name is shown, otherwise file's absolute path.
                        if (ringtone.getText().toString().isEmpty()) {
                            // Name rule: with no checked chip the geocoder's feature name is used,
                            // a preset chip gives its own text, and the others chip gives the
                            // typed tag, or the chip's text when the tag is empty.
                            if (chip == null) {
                                // Each insert keeps the edited record's id and saves the looked-up
                                // coordinates, the shown address text, status, radius and the type
                                // string "Place".
                                locationViewModel.insert(new SavedLocations(savedLocations.getId(), address.getFeatureName(), address.getLatitude(), address.getLongitude(), tvAddress.getText().toString(), status, radius, "", "Place"));
                            } else {
                                if (chip.getId() != R.id.others_chip) {
                                    locationViewModel.insert(new SavedLocations(savedLocations.getId(), chip.getText().toString(), address.getLatitude(), address.getLongitude(), tvAddress.getText().toString(), status, radius, "", "Place"));
                                } else {
                                    if (othersTag.getText().toString().equals("")) {
                                        locationViewModel.insert(new SavedLocations(savedLocations.getId(), chip.getText().toString(), address.getLatitude(), address.getLongitude(), tvAddress.getText().toString(), status, radius, "", "Place"));
                                    } else {
                                        locationViewModel.insert(new SavedLocations(savedLocations.getId(), othersTag.getText().toString(), address.getLatitude(), address.getLongitude(), tvAddress.getText().toString(), status, radius, "", "Place"));
                                    }
                                }
                            }
                        } else {
                            if (file != null) {
                                if (chip == null) {
                                    locationViewModel.insert(new SavedLocations(savedLocations.getId(), address.getFeatureName(), address.getLatitude(), address.getLongitude(), tvAddress.getText().toString(), status, radius, file.getAbsolutePath(), "Place"));
                                } else {
                                    if (chip.getId() != R.id.others_chip) {
                                        locationViewModel.insert(new SavedLocations(savedLocations.getId(), chip.getText().toString(), address.getLatitude(), address.getLongitude(), tvAddress.getText().toString(), status, radius, file.getAbsolutePath(), "Place"));
                                    } else {
                                        if (othersTag.getText().toString().equals("")) {
                                            locationViewModel.insert(new SavedLocations(savedLocations.getId(), chip.getText().toString(), address.getLatitude(), address.getLongitude(), tvAddress.getText().toString(), status, radius, file.getAbsolutePath(), "Place"));
                                        } else {
                                            locationViewModel.insert(new SavedLocations(savedLocations.getId(), othersTag.getText().toString(), address.getLatitude(), address.getLongitude(), tvAddress.getText().toString(), status, radius, file.getAbsolutePath(), "Place"));
                                        }
                                    }
                                }
                            }
                        }
                        // The view model is handed to POJO only after the insert has been
                        // requested.
                        POJO.setLocationViewModel(locationViewModel);
                        SharedPreferences sharedPreferences = getSharedPreferences("locations", Context.MODE_PRIVATE);
                        // before_ringer records the device's ringer mode at save time, for example
                        // normal, while ringer holds the chosen status, for example silent; the
                        // coordinates are stored as strings.
                        sharedPreferences.edit().putInt("before_ringer", audioManager.getRingerMode()).putInt("ringer", status).putString("loc_lng", String.valueOf(address.getLongitude())).putString("loc_lat", String.valueOf(address.getLatitude())).apply();
                        // apply updates the in-memory preferences at once, so they already hold
                        // these values when the service is started.
                        startService(new Intent(getApplicationContext(), MyLocationService.class));
                        finish();
                    }
                }
                break;
            case R.id.ringerMode:
                // Cycle: silent goes to vibrate, vibrate to normal, normal to silent; entering
                // vibrate buzzes and entering normal plays the default notification sound as a
                // preview, and a status outside the three constants matches no case and is left
                // unchanged.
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
            case R.id.customRing:
                // Allows a single pick, asks for lasting access to the chosen URI and shows a
                // confirmation dialog before returning.
                MediaPickerConfig config = new MediaPickerConfig()
                        .setAllowMultiSelection(false)
                        .setUriPermanentAccess(true)
                        .setShowConfirmationDialog(true);
                MediaPicker.with(EditPlacesActivity.this, 503)
                        .setConfig(config)
                        .setFileMissingListener(() -> {
                        })
                        .onResult()
                        .subscribe(new Observer<ArrayList<Uri>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(ArrayList<Uri> uris) {
                                // Only the first URI is used; the file is built from the URI's
                                // path and its name shown, which also makes done take the branch
                                // that saves the file's path.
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
        }
    }

    /**
     * Plays the default notification sound once as a preview of normal mode; any exception,
     * including one from a null Ringtone, is printed rather than thrown.
     */
    private void playTone() {
        try {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), uri);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Buzzes once for 500 ms as a preview of vibrate mode, using VibrationEffect from API 26 and
     * the plain duration overload below it; a null service means no buzz.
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
