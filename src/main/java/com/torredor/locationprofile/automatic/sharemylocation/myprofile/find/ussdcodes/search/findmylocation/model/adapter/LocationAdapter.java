/*
 * Shows saved locations in a RecyclerView and turns row taps into database writes and screen
 * changes. `setLocations` replaces the adapter's own list, and `onBindViewHolder` fills each row's
 * name, address and ringer icon from it. Click listeners are attached once per holder and look up
 * the row's current position when clicked. The ringer icon cycles silent → vibrate → normal →
 * silent and writes the row back through the view model. The edit icon and a second tap on a row
 * hand the chosen row to other screens through `POJO.setSl`.
 */
package com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.EditCLActivity;
import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.EditCoordinateActivity;
import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.EditPlacesActivity;
import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.LocationDetailsActivity;
import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.R;
import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.POJO;
import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.db.SavedLocations;
import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.viewModel.LocationViewModel;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> {
    private final LayoutInflater mInflater;
    /**
     * Used to inflate, load drawables, start activities and reach system services for playing a
     * tone and vibrating.
     */
    private Context context ;
    /**
     * The adapter's own copy of the rows; `setLocations` refills it, so later changes to the
     * caller's list do not reach it.
     */
    private List<SavedLocations> allLocations = new ArrayList<>();
    private LocationViewModel locationViewModel ;
    /**
     * Only a scratch value for the ringer-mode click. It is shared by all holders and is
     * overwritten on every click.
     */
    private int status ;


    public LocationAdapter(Context context, LocationViewModel locationViewModel) {
        mInflater = LayoutInflater.from(context);
        this.locationViewModel = locationViewModel;
        this.context = context ;
    }

    /**
     * Clearing before adding makes this a full replacement, so an empty list empties the view.
     */
    public void setLocations(List<SavedLocations> locations){
        allLocations.clear();
        allLocations.addAll(locations);
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SavedLocations sl = allLocations.get(position);
        holder.locName.setText(sl.getName());
        holder.address.setText(sl.getAddress());
        // A holder recycled for another row starts with its actions hidden; the same row keeps them.
        if (!Integer.valueOf(sl.getId()).equals(holder.itemView.getTag())) {
            holder.actionHolder.setVisibility(View.GONE);
        }
        // The row id is stored as the tag so that the next bind can tell whether this holder still
        // shows the same row.
        holder.itemView.setTag(sl.getId());

        // Deletes by id through the view model. The list itself is only refilled when
        // `setLocations` is called again.
        holder.locDel.setOnClickListener(view -> {
            locationViewModel.delete(sl.getId());
            notifyDataSetChanged();
        });

        // Picks the icon from the stored `AudioManager` ringer mode. Any other value leaves the
        // holder's current icon unchanged.
        switch (sl.getRinger_mode()) {
            case AudioManager.RINGER_MODE_SILENT:
                holder.locRing.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mute));
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                holder.locRing.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_phone_vibration));
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                holder.locRing.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_speaker));
                break;
            default: break;
        }

    }

    /**
     * Listeners are attached here, once per holder rather than once per bind, so each one reads
     * `getLayoutPosition()` when it fires to find the row it currently shows.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        TextView locName, address;
        ImageView  locDel, locRing, locEdit;
        View actionHolder;
        ViewHolder(@NonNull View itemView) {
            super(itemView);

            locName =itemView.findViewById(R.id.locName);
            address =itemView.findViewById(R.id.address);
            locDel =itemView.findViewById(R.id.locDel);
            locRing = itemView.findViewById(R.id.locRing);
            locEdit = itemView.findViewById(R.id.locEdit);
            actionHolder = itemView.findViewById(R.id.actionHolder);

            // Steps the row to the next ringer mode, gives feedback for that mode, sets the icon
            // directly and saves a copy of the row that differs only in ringer mode. The copy
            // keeps the same id, so the replace-on-conflict insert overwrites that row. For
            // example, a row with id 7 in silent mode is saved as id 7 in vibrate mode and the
            // phone vibrates.
            locRing.setOnClickListener(view -> {
                SavedLocations sl= allLocations.get(getLayoutPosition());
                status = sl.getRinger_mode();
                switch (status){
                    case AudioManager.RINGER_MODE_SILENT: {
                        status= AudioManager.RINGER_MODE_VIBRATE;
                        vibrate();
                        locRing.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_phone_vibration));
                        locationViewModel.insert(new SavedLocations(sl.getId()  , sl.getName(),sl.getLatitude(), sl.getLongitude(),  sl.getAddress(), status , sl.getRadius(), sl.getRingtone(),sl.getSavedState()));
                    }
                    break;
                    case AudioManager.RINGER_MODE_VIBRATE: {
                        status = AudioManager.RINGER_MODE_NORMAL;
                        playTone();
                        locRing.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_speaker));
                        locationViewModel.insert(new SavedLocations(sl.getId() , sl.getName(),sl.getLatitude(), sl.getLongitude(),  sl.getAddress(), status , sl.getRadius(), sl.getRingtone(),sl.getSavedState()));
                    }
                    break;
                    case AudioManager.RINGER_MODE_NORMAL: {
                        status = AudioManager.RINGER_MODE_SILENT;
                        locRing.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mute));
                        locationViewModel.insert(new SavedLocations(sl.getId(), sl.getName(),sl.getLatitude(), sl.getLongitude(),  sl.getAddress(), status , sl.getRadius(), sl.getRingtone(),sl.getSavedState()));
                    }
                    break;
                }
            });
            // Editing requires a network connection; without one only a toast is shown.
            locEdit.setOnClickListener(view -> {
                SavedLocations sl = allLocations.get(getLayoutPosition());
                if (POJO.isConnected(context)) {
                    // The saved state chooses the edit screen: "Place", "LatLng" or "cl". Any
                    // other value does nothing. The row is set on `POJO` before the start so that
                    // the edit screen can read it.
                    switch (sl.getSavedState()) {
                        case "Place":
                            POJO.setSl(allLocations.get(getLayoutPosition()));
                            // `FLAG_ACTIVITY_NEW_TASK` lets `startActivity` work when `context` is
                            // not an Activity.
                            context.startActivity(new Intent(context, EditPlacesActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            break;
                        case "LatLng":
                            POJO.setSl(allLocations.get(getLayoutPosition()));
                            context.startActivity(new Intent(context, EditCoordinateActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            break;
                        case "cl":
                            POJO.setSl(allLocations.get(getLayoutPosition()));
                            context.startActivity(new Intent(context, EditCLActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            break;

                        default:
                            break;
                    }
                } else {

                    Toast.makeText(context, "Not Connected to Internet, try again after some time", Toast.LENGTH_SHORT).show();
                }
            });


            // The first tap on a row reveals its action icons. A tap while they are visible opens
            // the details screen, passing the row through `POJO` and its position as the "post"
            // extra.
            itemView.setOnClickListener(view -> {
                // On API 19 and later, the visibility change inside the row's root view is
                // animated.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    TransitionManager.beginDelayedTransition(view.findViewById(R.id.root));
                }

                if (actionHolder.getVisibility() == View.VISIBLE){
                    POJO.setSl(allLocations.get(getLayoutPosition()));
                    context.startActivity(new Intent(context, LocationDetailsActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("post", getLayoutPosition())
                    );
                } else {
                    actionHolder.setVisibility(View.VISIBLE);
                }
            });

        }

    }



    @Override
    public int getItemCount() {
        return allLocations.size();
    }


    /**
     * Plays the default ringtone once as feedback for switching to normal mode. Any failure,
     * including a null `Ringtone`, is caught and only printed.
     */
    private void playTone() {
        try {
            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            Ringtone ringtone = RingtoneManager.getRingtone(context, defaultUri);
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives feedback for switching to vibrate mode and does nothing if there is no vibrator
     * service.
     */
    private void vibrate() {
        // Get instance of Vibrator from current Context
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            //vibrate for 500 milliseconds
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(500);
            }
        }
    }
}
