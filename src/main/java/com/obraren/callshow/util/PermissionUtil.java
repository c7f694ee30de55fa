/*
 * Asks for the runtime permissions that call show needs, either all of them or the contacts or
 * storage group, and reports a single granted or denied outcome. Every request goes through
 * request. That method registers a one-off launcher on the activity's ActivityResultRegistry under
 * a fresh key and launches it. In the callback it unregisters the launcher and checks every
 * requested permission again. The outcome is granted only if all of them are granted at that
 * moment. RequestCallback has plain onGranted and onDenied. PermissionCallback's methods default
 * to doing nothing, so callers override only what they need.
 */
package com.obraren.callshow.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.annimon.stream.function.BooleanConsumer;
import com.tbruyelle.rxpermissions2.Permission;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 运行时权限申请：通过 activity 的 ActivityResultRegistry 申请，结果回调一次
 */
public class PermissionUtil {

    /**
     * Gives every registration its own key, so overlapping requests never share one.
     */
    private static final AtomicInteger sNextRequestKey = new AtomicInteger();

    /**
     * 来电秀需要的运行时权限
     */
    private static String[] getAllPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.CALL_PHONE);
        permissions.add(Manifest.permission.READ_CALL_LOG);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // ANSWER_PHONE_CALLS exists only from Android 8.0, so it is left out on older
            // versions.
            permissions.add(Manifest.permission.ANSWER_PHONE_CALLS);
        }
        permissions.add(Manifest.permission.READ_CONTACTS);
        permissions.add(Manifest.permission.WRITE_CONTACTS);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissions.toArray(new String[0]);
    }

    private static String[] getGroupPermissions(String group) {
        if (Manifest.permission_group.CONTACTS.equals(group)) {
            return new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        } else if (Manifest.permission_group.STORAGE.equals(group)) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        // An unknown group yields an empty array. With nothing to check, request's loop leaves
        // granted true.
        return new String[0];
    }

    private static String getGroupName(String group) {
        if (Manifest.permission_group.CONTACTS.equals(group)) {
            return "通讯录";
        } else if (Manifest.permission_group.STORAGE.equals(group)) {
            return "存储";
        }
        // Groups without a display name fall back to the group string itself.
        return group;
    }

    public static void requestGroupPermission(String group, FragmentActivity activity, RequestCallback callback) {
        request(activity, getGroupPermissions(group), granted -> {
            if (granted) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        });
    }

    public static void requestGroupPermission(String group, FragmentActivity activity, PermissionCallback callback) {
        request(activity, getGroupPermissions(group), granted -> {
            if (granted) {
                callback.onSuccess(group, getGroupName(group));
            } else {
                callback.onFailed(group);
            }
        });
    }

    public static void requestAllPermission(FragmentActivity activity, RequestCallback callback) {
        request(activity, getAllPermissions(), granted -> {
            if (granted) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        });
    }

    /**
     * @param page 发起申请的页面
     */
    public static void requestAllPermission(FragmentActivity activity, String page, PermissionCallback callback) {
        String[] permissions = getAllPermissions();
        request(activity, permissions, granted -> {
            // One combined result: granted when all are, rationale when any denied one asks for it.
            boolean rationale = false;
            for (String permission : permissions) {
                // Example: READ_CONTACTS denied once (rationale true) together with WRITE_CONTACTS
                // granted gives true. A permission denied with "don't ask again" adds false.
                rationale |= !isGranted(activity, permission)
                        && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
            // The name joins the full names of all requested permissions with commas, so one
            // Permission stands for the whole set.
            Permission permission = new Permission(TextUtils.join(",", permissions), granted, rationale);
            if (granted) {
                callback.onGranted(permission);
            } else {
                callback.onDenied(permission);
            }
        });
    }

    /**
     * 被拒绝且不再询问的权限（拒绝后调用才准确）
     */
    public static List<String> getNeverAskPermissionList(Activity activity) {
        List<String> list = new ArrayList<>();
        for (String permission : getAllPermissions()) {
            // shouldShowRequestPermissionRationale is also false for a permission that was never
            // requested, so before any request every missing permission would be listed.
            if (!isGranted(activity, permission)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                list.add(permission);
            }
        }
        return list;
    }

    private static boolean isGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static void request(FragmentActivity activity, String[] permissions, BooleanConsumer result) {
        // A null or finishing activity gets no request, and the callback is never called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A one-element array lets the lambda reach the launcher it is being registered with, so
        // it can unregister it.
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        // The key-based register takes no lifecycle owner, so it can be called after onCreate. The
        // launcher stays registered until its callback unregisters it.
        launcher[0] = activity.getActivityResultRegistry().register("permission_" + sNextRequestKey.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(), grantResults -> {
                    launcher[0].unregister();
                    boolean granted = true;
                    // grantResults is not used. Each permission is checked again, so one that was
                    // already granted and missing from the result still counts.
                    for (String permission : permissions) {
                        granted &= isGranted(activity, permission);
                    }
                    result.accept(granted);
                });
        launcher[0].launch(permissions);
    }

    /**
     * requestAllPermission(activity, page, cb) 回调 onGranted/onDenied，
     * requestGroupPermission(group, activity, cb) 回调 onSuccess/onFailed
     */
    public interface PermissionCallback {
        default void onGranted(Permission permission) {
        }

        default void onDenied(Permission permission) {
        }

        default void onSuccess(String permission, String permissionName) {
        }

        default void onFailed(String permission) {
        }
    }

    public interface RequestCallback {
        void onGranted();

        void onDenied();
    }
}
