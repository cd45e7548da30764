package com.symerex.passobank.Feature.Core.interfaces;

import java.util.List;

/** Result of a runtime permission request. */
public interface PermissionListener {
    void onPermissionsGranted();

    void onPermissionsDenied(List<String> deniedPermissions);
}
