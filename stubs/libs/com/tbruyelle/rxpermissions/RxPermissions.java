/*
 * Stand-in for com.tbruyelle.rxpermissions.RxPermissions of the RxPermissions library (RxJava 1),
 * which no registry here serves: asks for runtime permissions and reports the answer as an
 * Observable. The request goes through a headless fragment added to the activity, which receives
 * onRequestPermissionsResult. Only the constructor and request(String...) are used.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class RxPermissions {

    private static final String TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * On subscribe, asks for the permissions not yet granted. Emits true when all are granted
     * (at once if they already are), false otherwise, then completes.
     */
    public Observable<Boolean> request(String... permissions) {
        return Observable.unsafeCreate(subscriber -> {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (activity.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                        != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            // Before Android 6 permissions are granted at install time and cannot be asked for.
            if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                emit(subscriber, missing.isEmpty());
                return;
            }
            RequestFragment fragment = new RequestFragment();
            fragment.subscriber = subscriber;
            activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
            fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        });
    }

    private static void emit(Subscriber<? super Boolean> subscriber, boolean granted) {
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(granted);
            subscriber.onCompleted();
        }
    }

    /** Headless fragment that receives the answer to one request and then removes itself. */
    public static class RequestFragment extends Fragment {

        Subscriber<? super Boolean> subscriber;

        public RequestFragment() {
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || subscriber == null) {
                return;
            }
            // An interrupted request answers with empty arrays: that is no grant.
            boolean granted = grantResults.length > 0 && grantResults.length == permissions.length;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            emit(subscriber, granted);
            subscriber = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
