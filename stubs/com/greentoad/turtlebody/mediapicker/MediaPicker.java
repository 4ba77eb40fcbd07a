// Stand-in for the media picker library's MediaPicker: the library is not served by any registry
// reachable here, so this small replacement opens the system file chooser (ACTION_GET_CONTENT)
// from a headless fragment and emits the one chosen Uri.
package com.greentoad.turtlebody.mediapicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.greentoad.turtlebody.mediapicker.core.MediaPickerConfig;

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

    /** The chooser hands back only files that exist, so the listener is never called. */
    public MediaPicker setFileMissingListener(OnFileMissingListener listener) {
        return this;
    }

    /** Emits a list holding the chosen Uri, then completes; completes alone if nothing is chosen. */
    public Observable<ArrayList<Uri>> onResult() {
        return Observable.create(emitter -> {
            PickerFragment fragment = new PickerFragment();
            fragment.mimeType = fileType == FILE_TYPE_AUDIO ? "audio/*" : "*/*";
            fragment.emitter = emitter;
            activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
            fragment.pick();
        });
    }

    public interface OnFileMissingListener {

        void onFileMissing();
    }

    /** Headless fragment that starts the chooser and hands its result to the subscriber. */
    public static class PickerFragment extends Fragment {

        private static final int REQUEST_CODE = 503;

        private String mimeType;
        private ObservableEmitter<ArrayList<Uri>> emitter;

        private void pick() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType(mimeType)
                    .addCategory(Intent.CATEGORY_OPENABLE);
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
            finish(uri);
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
