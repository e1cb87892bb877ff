/*
 * Launches the settings screen and the Engine ring service the way a device would, and saves a PNG
 * picture of each into target/screens. The sticky battery broadcast at level 40 is sent first, and
 * the device name is set before the service starts, so both are in place when the service
 * connects. draw gives an unlaid-out view, such as the ring's root layout, a fixed 1080 by 270
 * pixel layout before rendering it, and write compresses the result to PNG.
 */
package you.in.spark.energy.ring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as a phone would: the launcher opens the settings screen, and the system connects
 * the ring service on a supported device after a battery broadcast. Writes pictures of both into
 * target/screens/. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        ShadowBuild.setDevice("beyond1");
        Application app = RuntimeEnvironment.getApplication();
        // A sticky broadcast stays stored, so a later registration for ACTION_BATTERY_CHANGED
        // receives this level at once.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        EBSettings settings = Robolectric.buildActivity(EBSettings.class, launch).setup().get();
        Engine engine = Robolectric.setupService(Engine.class);
        engine.onServiceConnected();
        // Runs posted work so both views are complete before they are drawn.
        shadowOf(Looper.getMainLooper()).idle();
        File screens = new File("target/screens");
        // The result of mkdirs is not checked; a directory that can't be made surfaces as an
        // IOException when the file is opened.
        screens.mkdirs();
        write(settings.getWindow().getDecorView(), new File(screens, "settings.png"));
        write(engine.rootLayout, new File(screens, "ring.png"));
        System.out.println("Pictures written to " + screens.getAbsolutePath());
    }

    static Bitmap draw(View view) {
        // A width of 0 means the view was never laid out, so it is measured exactly at 1080 by 270
        // pixels and laid out at the origin.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(270, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // The bitmap matches the view's size, and ARGB_8888 keeps the transparency.
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        return picture;
    }

    static void write(View view, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            draw(view).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
