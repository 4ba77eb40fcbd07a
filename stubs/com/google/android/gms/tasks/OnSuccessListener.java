// Stand-in for the Play services tasks OnSuccessListener: the real library cannot be had here;
// this is the callback the screens pass to Task.addOnSuccessListener.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {

    void onSuccess(T result);
}
