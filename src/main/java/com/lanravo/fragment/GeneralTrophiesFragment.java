package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Trophies of one user, opened from the "Trophies" destination with a user id. The id arrives as
 * a String argument under ".userID".
 */
public class GeneralTrophiesFragment extends Fragment {

    private static final String USER_ID = ".userID";

    public GeneralTrophiesFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        String userId = args == null ? null : args.getString(USER_ID);
        return SimpleScreenView.create(requireContext(), "Trophies of user " + userId, null);
    }
}
