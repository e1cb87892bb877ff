/*
 * Takes its title, message and button label from the starting intent's extras, reacts to one tap
 * and closes. The boolean extra `diaxetlsiej` picks what the tap does. When it is true, the tap
 * sends the local broadcast `disnoqwect`. When it is false, the tap stores `hawacep` as true and
 * broadcasts code 14 on `25klj`.
 */
package you.in.spark.energy.ring;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A dialog that Engine starts: on an unsupported device its button switches the service off,
 * otherwise it hides the hint for good.
 */
public class InformationDialog extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_dialog);
        setTitle(getIntent().getStringExtra("alksdeirkle"));
        ((TextView) findViewById(R.id.informationMessage)).setText(getIntent().getStringExtra("isnsixedi?"));
        Button button = findViewById(R.id.informationButton);
        button.setText(getIntent().getStringExtra("diasnegsipos"));
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (getIntent().getBooleanExtra("diaxetlsiej", false)) {
            // A local broadcast reaches only receivers registered in this process through
            // LocalBroadcastManager.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("disnoqwect"));
        } else {
            // apply updates the in-memory preferences at once and writes to disk later, so a
            // receiver of the broadcast below already reads true.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("hawacep", true).apply();
            Intent hideHints = new Intent("25klj");
            hideHints.putExtra("0jcxvokj", 14);
            sendBroadcast(hideHints);
        }
        finish();
    }
}
