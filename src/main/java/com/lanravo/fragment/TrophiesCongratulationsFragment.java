/*
 * Shows a full-screen congratulations overlay for one trophy, with its picture and name, and
 * closes it when the next button is tapped. The trophy travels in the fragment arguments. It is
 * read back in onCreate, also after the fragment is recreated, and then used in onCreateView.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.Trophy;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

public class TrophiesCongratulationsFragment extends OverlayDialogFragment implements View.OnClickListener {

    private static final String TROPHY = ".trophy";
    private Trophy trophy;

    /**
     * The trophy must not be null, because onCreateView reads its picture URL and name without a
     * check.
     */
    public static TrophiesCongratulationsFragment newInstance(Trophy trophy) {

        TrophiesCongratulationsFragment fragment = new TrophiesCongratulationsFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        fragment.getArguments().putParcelable(TROPHY, trophy);

        return fragment;
    }


    /**
     * Bound only to the next button, so any click that reaches this method closes the overlay.
     */
    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFullscreen(true);
        trophy = getArguments().getParcelable(TROPHY);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setFullscreen(true);
        View root = inflater.inflate(R.layout.skz_trophies_modal_congratulations, container, false);
        ImageView image = (ImageView) byId(root, R.id.skz_trophies_congratulations_icon);

        Picasso.get()
                .load(trophy.getPictureUrl())
                .into(image);
        FontTextView trophyName = (FontTextView) byId(root, R.id.skz_trophies_congratulations_trophy_name);
        trophyName.setText(trophy.getName());

        byIdWithClick(root, R.id.skz_trophies_congratulations_next, this);
        return root;
    }

}
