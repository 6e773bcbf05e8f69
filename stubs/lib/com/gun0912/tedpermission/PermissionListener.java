package com.gun0912.tedpermission;

import java.util.List;

/**
 * Stand-in for TedPermission 2.x's PermissionListener (the API the app calls is not served here):
 * told once per check, with the permissions the platform has not granted.
 */
public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
