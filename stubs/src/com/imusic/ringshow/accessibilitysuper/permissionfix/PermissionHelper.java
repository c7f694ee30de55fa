// Stand-in for the ring SDK's write-settings permission check.
package com.imusic.ringshow.accessibilitysuper.permissionfix;

import android.content.Context;
import android.provider.Settings;

public class PermissionHelper {

    public static boolean checkCanWritePermission(Context context) {
        return Settings.System.canWrite(context);
    }
}
