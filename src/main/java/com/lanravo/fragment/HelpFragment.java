package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Help center, opened from the "HelpCenterMenu" destination; its arguments come from the destination's parameters ("navigator" among them).
 */
public class HelpFragment extends Fragment {

    public HelpFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return SimpleScreenView.create(requireContext(), "Help", getArguments());
    }
}
