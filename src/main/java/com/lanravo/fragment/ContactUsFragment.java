package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Support ticket screen, opened from the "ContactUs" destination. The ticket's starting values
 * (initialFunction, initialText, reportedPlayerId, matchId, reportedMessageId,
 * messagePlaceholderText) arrive as String arguments under those keys.
 */
public class ContactUsFragment extends Fragment {

    public ContactUsFragment() {
    }

    /**
     * @param ticket the ticket's starting values, or null for an empty ticket
     */
    public static ContactUsFragment newSupportTicketInstance(@Nullable HashMap<String, String> ticket) {
        Bundle args = new Bundle();
        if (ticket != null) {
            for (Map.Entry<String, String> entry : ticket.entrySet()) {
                args.putString(entry.getKey(), entry.getValue());
            }
        }
        ContactUsFragment fragment = new ContactUsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return SimpleScreenView.create(requireContext(), "Contact us", getArguments());
    }
}
