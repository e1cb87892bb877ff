/*
 * Runnable holding one WakeLock; running it calls that lock's a() method once.
 */
package wake.lock;

import com.google.android.gms.stats.WakeLock;

public final class WakeLockReleaser implements Runnable {
    public final WakeLock lock;

    public WakeLockReleaser(WakeLock lock) {
        this.lock = lock;
    }

    public final void run() {
        this.lock.a();
    }
}
