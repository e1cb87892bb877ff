/*
 * Shows the rows of `lkjlk234` through a ColorGridAdapter and keeps it current. A ContentObserver,
 * registered only while the view exists, swaps in a fresh cursor whenever the table is notified.
 * The add button opens ColorDialog to insert a new row starting from the default gradient colour.
 */
package you.in.spark.energy.ring;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.ring.ui.ColorGridAdapter;

/**
 * Edits the gradient's colours of `lkjlk234` in a grid: tap a box to recolour it, delete it, or add
 * one. The grid follows the provider.
 */
public class GradientFragment extends Fragment implements View.OnClickListener {

    public static final Uri GRADIENT = Uri.parse("content://you.in.spark.energy.ring.EBProvider/lkjlk234");
    public ColorGridAdapter adapter;
    /**
     * The observer's handler runs on the main looper, so the cursor swap happens on the UI thread.
     * It relies on adapter being set, and onCreateView sets it before registering.
     */
    public final ContentObserver gradientObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            adapter.changeCursor(queryColors());
        }
    };

    /**
     * No sort order is given, so rows come back in the provider's default order.
     */
    public final Cursor queryColors() {
        return getContext().getContentResolver().query(GRADIENT, new String[]{"_id", "oicv"}, null, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.gradient_fragment, container, false);
        adapter = new ColorGridAdapter(getActivity(), queryColors(), 0);
        ((ExpandedGridView) page.findViewById(R.id.gradientGrid)).setAdapter(adapter);
        page.findViewById(R.id.addGradientColor).setOnClickListener(this);
        // Passing true also delivers changes for child URIs such as .../lkjlk234/5.
        getContext().getContentResolver().registerContentObserver(GRADIENT, true, gradientObserver);
        return page;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the cursor is dropped, so no late change can requery into a view
        // that is gone.
        getContext().getContentResolver().unregisterContentObserver(gradientObserver);
        adapter.changeCursor(null);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // id -1 with newRow true makes ColorDialog insert a row instead of updating one.
        ColorDialog.newInstance(-1, ContextCompat.getColor(getContext(), R.color.default_grad_1), true, true)
                .show(getParentFragmentManager(), "gradientColor");
    }
}
