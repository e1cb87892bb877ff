/*
 * Opens the system screen for the draw-over-apps grant. When that screen returns, the result code
 * is ignored and only Settings.canDrawOverlays decides. If the grant is now given, the activity
 * sends `ovewtruko` to this package. In every case it then finishes.
 */
package you.in.spark.energy.ring;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Asks for the draw-over-apps grant and, once it is given, tells Engine to start again.
 */
public class OverlayPermissionRequester extends Activity {

    public static final int OVERLAY_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The package: URI opens the settings screen on this app's own entry.
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse(new StringBuilder("package:").append(getPackageName()).toString())), OVERLAY_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OVERLAY_REQUEST && Settings.canDrawOverlays(this)) {
            // setPackage keeps the broadcast within this app.
            sendBroadcast(new Intent("ovewtruko").setPackage(getPackageName()));
        }
        finish();
    }
}
