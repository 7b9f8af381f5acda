/*
 * Shows the replay beta information screen as a plain text view: the title, then any arguments it
 * was opened with, one sorted line each, on a background that absorbs touches.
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
 * Information on the replay beta, opened from the "ReplayBeta" destination.
 */
public class ReplayBetaFragment extends Fragment {

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment after it
     * is destroyed.
     */
    public ReplayBetaFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return SimpleScreenView.create(requireContext(), "Replay beta", getArguments());
    }
}
