package you.in.spark.energy.ring;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void generalPageOpensWithStoredValues() {
        ActivityController<EBSettings> controller = Robolectric.buildActivity(EBSettings.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        EBSettings settings = controller.get();
        assertEquals("3", ((TextView) settings.findViewById(R.id.thicknessMeter)).getText().toString());
    }
}
