// Stand-in for Google Play services' OnCompleteListener: the real SDK can't be had here.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
