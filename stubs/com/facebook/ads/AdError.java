// Stand-in for the Facebook Audience Network SDK's AdError: the SDK cannot be had here, so this
// only carries a message for the error the stand-in AdView reports.
package com.facebook.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
