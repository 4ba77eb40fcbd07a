/*
 * Opens a saved location for editing and writes the edited copy back. onCreate fills the screen
 * from the SavedLocations record held in POJO: radius, ringtone name, ringer mode, name tag and a
 * reverse-geocoded address. onClick then cycles the ringer mode, picks a custom audio file, or on
 * Done builds a new SavedLocations with the same id and passes it to LocationViewModel.insert.
 * Done also stores the phone's current ringer mode, the chosen mode and the coordinates in the
 * "locations" preferences, then starts MyLocationService and closes. The fields status, file, chip
 * and add carry the user's edits from onCreate to the click handler, and Done does nothing until
 * add has been filled by setAddress.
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
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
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
 * One activity is the click listener for the ringer toggle, the Done button and the custom
 * ringtone row, and onClick dispatches on the view id.
 */
public class EditCLActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The record being edited, read from POJO. It supplies the id kept on save and every initial
     * value shown.
     */
    SavedLocations sl;
    AudioManager am;
    EditText etRadius, othersTag;
    ImageView ringIndicator;
    Button done;
    View ringingMode;
    RadioGroup chipGroup;
    MaterialRadioButton chip;
    TextView tvAddress;
    /**
     * Ringer mode chosen by the user. It starts from the record, only the ringerMode tap changes
     * it, and it is written both into the saved record and into the "ringer" preference.
     */
    private int status;
    private LocationViewModel locationViewModel;
    /**
     * Geocoder result, asked for at most one entry.
     */
    private List<Address> addresses;
    /**
     * First geocoder result. It stays null if geocoding throws or finds nothing, and then Done
     * only plays its animation.
     */
    private Address add;
    /**
     * Ringtone file, set from the record's path or from the picker. Its absolute path is what gets
     * saved.
     */
    private File file;
    TextView ringtone;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_current);
        // POJO must already hold a record here, because sl is used right away with no null check.
        sl = POJO.getSl();
        etRadius = findViewById(R.id.et_radius);
        int radius = sl.getRadius();
        // Shown with an "m" suffix, which Done strips off again before parsing.
        etRadius.setText(radius + "m");

        am = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.cl_color_dark));
        }
        ringIndicator = findViewById(R.id.ringIndi);
        ringingMode = findViewById(R.id.ringerMode);
        othersTag = findViewById(R.id.otherTag);
        chipGroup = findViewById(R.id.chipGroup);
        tvAddress = findViewById(R.id.address);
        done = findViewById(R.id.done);
        ringtone = findViewById(R.id.ringtone);
        findViewById(R.id.customRing).setOnClickListener(this);

        String ringtonePath = sl.getRingtone();
        // An empty path means no custom ringtone. Only the file name is shown, while the full path
        // stays in file.
        if(!ringtonePath.isEmpty()){
            file = new File(ringtonePath);
            ringtone.setText(file.getName());
        }

        // Seeding status from the record makes the first tap advance from the saved mode, not from
        // the phone's mode.
        status = sl.getRinger_mode();
        // Only normal mode shows the custom ringtone row. A value outside these three cases leaves
        // the icon and row as the layout defines them.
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

        // The listener is registered before the name switch below, so chipGroup.check() fires it
        // and fills chip. Leaving the others button clears the tag so a stale tag can't be saved.
        chipGroup.setOnCheckedChangeListener((group, checkedId) -> {
            chip = findViewById(checkedId);
            if (checkedId == R.id.others_chip) {
                othersTag.setVisibility(View.VISIBLE);
            } else {
                othersTag.setText("");
                othersTag.setVisibility(View.GONE);
            }
        });

        // Home, Work and Office map to preset buttons. Any other name is treated as a custom tag
        // under the others button.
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
                // Filled after check(), because the listener only shows the tag field for others
                // and never fills it.
                othersTag.setText(sl.getName());
                othersTag.setVisibility(View.VISIBLE);
        }

        // getFromLocation can throw, for example with no geocoding service. The catch lets the
        // screen open with a blank address and add still null.
        try {
            addresses = geocoder.getFromLocation(sl.getLatitude(), sl.getLongitude(), 1);
            setAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ringingMode.setOnClickListener(this);
        done.setOnClickListener(this);
        locationViewModel = ViewModelProviders.of(this).get(LocationViewModel.class);
        // Puts the cursor before the suffix: for "50m" the length is 3, so the cursor goes to
        // position 2.
        etRadius.setSelection(etRadius.getText().length()-1);
    }

    /**
     * Joins every address line of the first result, each followed by a newline. A max index of 1
     * gives two lines. It also publishes add through POJO, and an empty list leaves add and the
     * text untouched.
     */
    private void setAddress() {
        if (addresses.size() > 0) {
            try {
                add = addresses.get(0);
                String address = "";
                for (int i = 0; i <= add.getMaxAddressLineIndex(); i++)
                    address += add.getAddressLine(i) + "\n";
                POJO.setAdd(add);
                final String finalAddress = address;
                // Called from onCreate on the UI thread, so the post runs at once.
                runOnUiThread(() -> tvAddress.setText(finalAddress));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ringerMode:
                // Cycles silent → vibrate → normal → silent. Entering vibrate previews a
                // vibration, and entering normal previews the default notification sound.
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
                Animation an = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
                v.startAnimation(an);
                // Falls back to 50 when the field is empty once "m" is removed, or when parsing
                // fails. For example "120m" gives 120, "m" gives 50, and "12a" throws, so the
                // value stays 50.
                int radius = 50;
                try {
                    radius = etRadius.getText().toString().replace("m","").equals("") ?
                            50 :
                            Integer.parseInt(etRadius.getText().toString().replace("m",""));
                } catch (Exception e) {
                }
                // Without a resolved address nothing is saved and the screen stays open.
                if (add != null) {
                    Toast.makeText(this, getResources().getString(R.string.updated_rec), Toast.LENGTH_SHORT).show();
                    // Name rules: no chip gives the geocoder's feature name, a preset gives its
                    // label, others with text gives the tag, and others left empty gives the
                    // others button's label. Coordinates come from the geocoded address, not from
                    // sl. The ringtone is saved as "".
                    if(ringtone.getText().toString().isEmpty()){
                        // if chip is null
                        if (chip == null) {
                            locationViewModel.insert(new SavedLocations(sl.getId(), add.getFeatureName(), add.getLatitude(), add.getLongitude(), tvAddress.getText().toString(), status, radius, "","cl"));
                        } else if (chip.getId() != R.id.others_chip)//if the chip selected isn't the others chip
                            locationViewModel.insert(new SavedLocations(sl.getId(), chip.getText().toString(), add.getLatitude(), add.getLongitude(), tvAddress.getText().toString(), status, radius, "","cl"));
                        else if (!othersTag.getText().toString().equals("")) { //if the chip selected is the others chip and the tag isnt empty
                            locationViewModel.insert(new SavedLocations(sl.getId(), othersTag.getText().toString(), add.getLatitude(), add.getLongitude(), tvAddress.getText().toString(), status, radius, "", "cl"));
                        } else
                            locationViewModel.insert(new SavedLocations(sl.getId(), chip.getText().toString(), add.getLatitude(), add.getLongitude(), tvAddress.getText().toString(), status, radius, "","cl"));
                    }
                    else if(file != null){
                        if (chip == null) {
                            locationViewModel.insert(new SavedLocations(sl.getId(), add.getFeatureName(), add.getLatitude(), add.getLongitude(), tvAddress.getText().toString(), status, radius, file.getAbsolutePath(),"cl"));
                        } else if (chip.getId() != R.id.others_chip)//if the chip selected isn't the others chip
                            locationViewModel.insert(new SavedLocations(sl.getId(), chip.getText().toString(), add.getLatitude(), add.getLongitude(), tvAddress.getText().toString(), status, radius, file.getAbsolutePath(),"cl"));
                        else if (!othersTag.getText().toString().equals("")) { //if the chip selected is the others chip and the tag isnt empty
                            locationViewModel.insert(new SavedLocations(sl.getId(), othersTag.getText().toString(), add.getLatitude(), add.getLongitude(), tvAddress.getText().toString(), status, radius, file.getAbsolutePath(), "cl"));
                        } else
                            locationViewModel.insert(new SavedLocations(sl.getId(), chip.getText().toString(), add.getLatitude(), add.getLongitude(), tvAddress.getText().toString(), status, radius, file.getAbsolutePath(),"cl"));
                    }

                    // Shares this view model through POJO for use outside this screen.
                    POJO.setLocationViewModel(locationViewModel);
                    SharedPreferences sp = getSharedPreferences("locations", MODE_PRIVATE);

                    // Records the phone's ringer mode at this moment as "before_ringer", next to
                    // the chosen mode and the coordinates stored as strings. apply() writes them
                    // asynchronously before the service is started.
                    sp.edit().putInt("before_ringer", am.getRingerMode()).putInt("ringer", status).putString("loc_lng", String.valueOf(add.getLongitude())).putString("loc_lat", String.valueOf(add.getLatitude())).apply();
                    Intent i = new Intent(getApplicationContext(), MyLocationService.class);
                    startService(i);
                    finish();
                }
                break;
                // Opens the picker for one file, with permanent URI access and a confirmation
                // dialog. The result arrives later through the observer, not in this call.
                case R.id.customRing:
                    MediaPickerConfig config = new MediaPickerConfig()
                            .setAllowMultiSelection(false)
                            .setUriPermanentAccess(true)
                            .setShowConfirmationDialog(true);
                    // 503 selects audio files in the media picker
                    MediaPicker.with(this, 503)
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
                                    // Multi-select is off, so only the first URI is read. The File
                                    // is built from the URI's path component, and the row shows
                                    // its name.
                                    Uri uri = uris.get(0);
                                    if(uri != null) {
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
            // The customRing case has no break and reaches here, where it leaves the switch.
            default:
                break;
        }
    }

    /**
     * Preview for switching to normal mode: plays the default notification sound once. A failure
     * only logs and does not stop the mode change.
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
     * A 500 ms vibration as the preview for vibrate mode. API 26 and later use VibrationEffect,
     * older versions use the millisecond overload, and nothing happens if the service is missing.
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
