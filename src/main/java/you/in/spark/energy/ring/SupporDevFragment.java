package you.in.spark.energy.ring;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The support page: its button runs the BuyInterface it was given.
 */
public class SupporDevFragment extends Fragment implements View.OnClickListener {

    public BuyInterface buyInterface;

    public SupporDevFragment() {
    }

    public SupporDevFragment(BuyInterface buyInterface) {
        this.buyInterface = buyInterface;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Restored by the fragment manager without arguments, it takes the screen's own action
        if (buyInterface == null) {
            buyInterface = ((EBSettings) context).buyAction;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EBSettings.currentPage = 2;
        View page = inflater.inflate(R.layout.support_dev, container, false);
        page.findViewById(R.id.supportButton).setOnClickListener(this);
        return page;
    }

    @Override
    public void onClick(View view) {
        buyInterface.buy();
    }
}
