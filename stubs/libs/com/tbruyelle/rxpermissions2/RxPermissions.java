// Stand-in for RxPermissions 0.10.x (com.tbruyelle.rxpermissions2, not served here): only the members this app calls, written from its callers.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;

/**
 * Asks Android for permissions through the activity's requestPermissions (via its result
 * registry) and emits one answer: true when every permission is granted. When all are already
 * granted it emits true at once without asking.
 */
public class RxPermissions {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();
    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.create(emitter -> {
            FragmentActivity host = activity != null ? activity : fragment.requireActivity();
            boolean granted = true;
            // With no permissions given, granted stays true and true is emitted at once, whereas
            // the library's request throws IllegalArgumentException for an empty list.
            for (String permission : permissions)
                granted &= ContextCompat.checkSelfPermission(host, permission) == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
            // The library sends the request through a hidden fragment it attaches to the activity;
            // this stub registers a one-off callback in the activity's result registry instead.
            ActivityResultLauncher<String[]> request = host.getActivityResultRegistry().register(
                    "rxpermissions#" + NEXT_KEY.incrementAndGet(),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    (Map<String, Boolean> result) -> {
                        launcher[0].unregister();
                        boolean all = !result.isEmpty();
                        for (String permission : permissions) all &= Boolean.TRUE.equals(result.get(permission));
                        emitter.onNext(all);
                        emitter.onComplete();
                    });
            launcher[0] = request;
            request.launch(permissions);
        });
    }
}
