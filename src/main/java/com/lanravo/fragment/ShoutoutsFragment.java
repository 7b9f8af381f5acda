/*
 * Shows the buyable shoutouts screen as a plain text view with its title and any arguments it was
 * opened with. The static factory creates it without arguments.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Shoutouts (taunts) the user can buy, opened from the "PurchaseTaunt" destination.
 */
public class ShoutoutsFragment extends Fragment {

    public ShoutoutsFragment() {
    }

    /**
     * No arguments are set, so getArguments() is null and the view shows only the title.
     */
    public static ShoutoutsFragment newInstance() {
        return new ShoutoutsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return SimpleScreenView.create(requireContext(), "Shoutouts", getArguments());
    }
}
