package you.in.spark.energy.ring;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started when an account value is stored: tells the settings screen to reload, then stops.
 */
public class SyncService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EBSettings.broadcastRefresh(this);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
