package you.in.spark.energy.ring;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The page the heart opens: credits, share and rate, whose clicks reach EBSettings.clicksFromLta.
 */
public class LoveTheAppFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EBSettings.currentPage = 1;
        return inflater.inflate(R.layout.love_the_app, container, false);
    }
}
