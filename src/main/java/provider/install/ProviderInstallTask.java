/*
 * Runs ProviderInstaller.installIfNeeded and reduces the outcome to an int status. The status is 0
 * on success, otherwise the error code carried by whichever Play services exception was thrown.
 * onPostExecute runs on the main thread, turning 0 into onProviderInstalled and any other code
 * into onProviderInstallFailed with a resolution intent for that code.
 */
package provider.install;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

/**
 * An AsyncTask that installs the latest provider on a background thread and invokes specified callbacks.
 */
public final class ProviderInstallTask extends AsyncTask {
    public final Context context;
    public final ProviderInstaller.ProviderInstallListener listener;

    public ProviderInstallTask(Context context, ProviderInstaller.ProviderInstallListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final Object doInBackground(Object... params) {
        try {
            ProviderInstaller.installIfNeeded(this.context);
        } catch (GooglePlayServicesRepairableException e) {
            return e.getConnectionStatusCode();
        } catch (GooglePlayServicesNotAvailableException e) {
            return e.errorCode;
        }

        return 0;
    }

    @Override
    public final void onPostExecute(Object value) {
        // The cast holds because each path of doInBackground returns a boxed int.
        Integer status = (Integer) value;
        if (status == 0) {
            this.listener.onProviderInstalled();
        } else {
            Intent resolutionIntent = ProviderInstaller.a.getErrorResolutionIntent(this.context, status, "pi");
            this.listener.onProviderInstallFailed(status, resolutionIntent);
        }

    }
}
