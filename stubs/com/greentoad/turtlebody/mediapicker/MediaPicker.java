// Stand-in for the media picker library's MediaPicker: the library is not served by any registry
// reachable here, so this small replacement picks one item from the media store (ACTION_PICK on
// its audio collection for type 503) from a headless fragment, reads the item's file path
// (MediaStore.MediaColumns.DATA) and emits it as a file:// Uri, as the screens read it as a file.
package com.greentoad.turtlebody.mediapicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.greentoad.turtlebody.mediapicker.core.MediaPickerConfig;

import java.io.File;
import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class MediaPicker {

    public static final int FILE_TYPE_AUDIO = 503;

    private static final String TAG = "MediaPicker";

    private final FragmentActivity activity;
    private final int fileType;

    private MediaPicker(FragmentActivity activity, int fileType) {
        this.activity = activity;
        this.fileType = fileType;
    }

    public static MediaPicker with(FragmentActivity activity, int fileType) {
        return new MediaPicker(activity, fileType);
    }

    public MediaPicker setConfig(MediaPickerConfig config) {
        return this;
    }

    /** The media store lists only files that exist, so the listener is never called. */
    public MediaPicker setFileMissingListener(OnFileMissingListener listener) {
        return this;
    }

    /** Emits a list holding the chosen file's Uri, then completes; completes alone if no file is chosen. */
    public Observable<ArrayList<Uri>> onResult() {
        return Observable.create(emitter -> {
            PickerFragment fragment = new PickerFragment();
            fragment.collection = fileType == FILE_TYPE_AUDIO
                    ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
            fragment.emitter = emitter;
            activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
            fragment.pick();
        });
    }

    public interface OnFileMissingListener {

        void onFileMissing();
    }

    /** Headless fragment that starts the media store's picker and hands its result to the subscriber. */
    public static class PickerFragment extends Fragment {

        private static final int REQUEST_CODE = 503;

        private Uri collection;
        private ObservableEmitter<ArrayList<Uri>> emitter;

        private void pick() {
            Intent intent = new Intent(Intent.ACTION_PICK, collection);
            try {
                startActivityForResult(intent, REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                finish(null);
            }
        }

        /** A fragment recreated by the system has no subscriber; it only removes itself. */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            finish(uri == null || "file".equals(uri.getScheme()) ? uri : fileOf(uri));
        }

        /** The file:// Uri of a media store item's file, or null when it has no path. */
        private Uri fileOf(Uri item) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = requireActivity().getContentResolver().query(item, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return Uri.fromFile(new File(cursor.getString(0)));
                }
            }
            return null;
        }

        private void finish(Uri uri) {
            if (emitter != null) {
                if (uri != null) {
                    ArrayList<Uri> uris = new ArrayList<>();
                    uris.add(uri);
                    emitter.onNext(uris);
                }
                emitter.onComplete();
                emitter = null;
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
            }
        }
    }
}
