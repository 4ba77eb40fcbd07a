// Stand-in for the media picker library's MediaPickerConfig: the library is not served by any
// registry reachable here. The stand-in picker always picks one file for the caller's own use,
// as the screens ask, so the settings change nothing.
package com.greentoad.turtlebody.mediapicker.core;

public class MediaPickerConfig {

    public MediaPickerConfig setAllowMultiSelection(boolean allowMultiSelection) {
        return this;
    }

    public MediaPickerConfig setUriPermanentAccess(boolean uriPermanentAccess) {
        return this;
    }

    public MediaPickerConfig setShowConfirmationDialog(boolean showConfirmationDialog) {
        return this;
    }
}
