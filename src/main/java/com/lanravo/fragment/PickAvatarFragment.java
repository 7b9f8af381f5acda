package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Avatar picker. It shows the layout it is given with the given drawable (the avatar's backdrop)
 * on top; opened from the "EditProfile" destination with editProfile true.
 */
public class PickAvatarFragment extends Fragment {

    private static final String ARG_LAYOUT = ".layout";
    private static final String ARG_DRAWABLE = ".drawable";
    private static final String ARG_EDIT_PROFILE = ".editProfile";

    public PickAvatarFragment() {
    }

    /**
     * @param layoutResId   layout the screen is built from
     * @param drawableResId drawable shown in it
     * @param editProfile   true when the user edits an existing profile (rather than picking a first avatar)
     */
    public static PickAvatarFragment newInstance(int layoutResId, int drawableResId, boolean editProfile) {
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT, layoutResId);
        args.putInt(ARG_DRAWABLE, drawableResId);
        args.putBoolean(ARG_EDIT_PROFILE, editProfile);
        PickAvatarFragment fragment = new PickAvatarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        View root = inflater.inflate(args.getInt(ARG_LAYOUT), container, false);
        if (root instanceof ViewGroup) {
            ImageView image = new ImageView(requireContext());
            image.setImageResource(args.getInt(ARG_DRAWABLE));
            image.setContentDescription(args.getBoolean(ARG_EDIT_PROFILE) ? "Edit profile" : "Pick avatar");
            ((ViewGroup) root).addView(image);
        }
        // Keeps touches from reaching the React view underneath.
        root.setClickable(true);
        return root;
    }
}
