/*
 * Shows a match's replay screen as a text title. Both factories store the match and the fromPlow
 * flag in the fragment's arguments. The three-argument one also adds the players' usernames.
 * onCreateView reads them back and hands one combined title to SimpleScreenView.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanravo.model.Match;
import com.lanravo.model.Player;

import java.util.ArrayList;

/**
 * Replay screen of a match, opened by the home screen once a replay is asked for. It shows the
 * match and, when given, its players (winner first, then loser); fromPlow marks a replay opened
 * from the post-match (PLOW) flow.
 */
public class WatchReplayFragment extends Fragment {

    /**
     * Argument keys. putParcelable means Match must be Parcelable.
     */
    private static final String ARG_MATCH = ".match";
    private static final String ARG_PLAYER_NAMES = ".playerNames";
    private static final String ARG_FROM_PLOW = ".fromPlow";

    public WatchReplayFragment() {
    }

    /**
     * @param players [winner, loser]
     */
    public static WatchReplayFragment newInstance(ArrayList<Player> players, Match match, boolean fromPlow) {
        // The new fragment's Bundle is reached through requireArguments() and extended in place,
        // so setArguments is not called a second time.
        WatchReplayFragment fragment = newInstance(match, fromPlow);
        ArrayList<String> names = new ArrayList<>();
        // Names keep the list's order, so [winner, loser] later reads "winner vs loser".
        for (Player player : players) {
            names.add(player.getUsername());
        }
        fragment.requireArguments().putStringArrayList(ARG_PLAYER_NAMES, names);
        return fragment;
    }

    public static WatchReplayFragment newInstance(Match match, boolean fromPlow) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_MATCH, match);
        args.putBoolean(ARG_FROM_PLOW, fromPlow);
        WatchReplayFragment fragment = new WatchReplayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        Match match = args.getParcelable(ARG_MATCH);
        // A missing match still yields a title, ending in "null".
        StringBuilder title = new StringBuilder("Replay of match ").append(match == null ? null : match.getId());
        ArrayList<String> names = args.getStringArrayList(ARG_PLAYER_NAMES);
        // Only the three-argument factory stores names. An empty list adds an empty line.
        if (names != null) {
            title.append('\n').append(String.join(" vs ", names));
        }
        if (args.getBoolean(ARG_FROM_PLOW)) {
            title.append("\nfrom the match results");
        }
        // Null is passed so the raw Bundle, which includes the Parcelable match, is not listed.
        // The title already holds everything shown.
        return SimpleScreenView.create(requireContext(), title, null);
    }
}
