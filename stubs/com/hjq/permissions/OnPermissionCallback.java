/*
 * Stand-in for XXPermissions' callback (no registry here serves the library): the members its
 * callers use.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** allGranted is false when some of the requested permissions were denied. */
    void onGranted(List<String> permissions, boolean allGranted);

    /** never is true when the platform will not ask again for one of them. */
    void onDenied(List<String> permissions, boolean never);
}
