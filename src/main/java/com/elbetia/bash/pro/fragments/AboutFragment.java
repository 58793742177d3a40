/*
 * Builds the about screen, with two embedded video players and a FAQ card that opens an email
 * chooser. Every onCreateView looks up the views and preferences again and gives each player a
 * callback with its own fixed id. onDestroyView releases both players, so the player fields must
 * be set before the view is destroyed. onDestroy only defers to the superclass.
 */
package com.elbetia.bash.pro.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elbetia.bash.pro.R;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerView;
import com.pierfrancescosoffritti.youtubeplayer.a_2;

public class AboutFragment extends Fragment {

    /**
     * Each new view of this fragment overwrites them. Only the players of the most recently
     * created view stay reachable.
     */
    private YouTubePlayerView player1;
    private YouTubePlayerView player2;
    SharedPreferences prefs;
    CardView faqLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_about, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        faqLayout = (CardView) v.findViewById(R.id.faqLayout);
        player1 = (YouTubePlayerView) v.findViewById(R.id.youtube_player_view);
        player2 = (YouTubePlayerView) v.findViewById(R.id.youtube_player_view2);

        // The callback reads the field when it runs, so it acts on whichever player was
        // assigned last, not necessarily this view's.
        player1.a(new a_2() {
            @Override
            public void a() {
                player1.b("x73WTEltyHU", 1f);
                player1.g();
            }
        }, true);

        // Same pattern as the first player, with a different id; this callback reads player2 at
        // the moment it runs.
        player2.a(new a_2() {
            @Override
            public void a() {
                player2.b("oxuRxtrO2Ag", 1f);
                player2.g();
            }
        }, true);


        faqLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                sendFaq();
            }
        });
        return v;
    }

    public void sendFaq() {
        // ACTION_SEND with type message/rfc822 narrows the chooser to apps that handle mail
        // messages; EXTRA_EMAIL takes a String array, here holding two recipients.
        Intent i = new Intent(Intent.ACTION_SEND);
        String[] recipients = {"developer@mail.example","support@developer.example"};
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " FAQ");
        i.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
        // An empty body, so the message starts blank below a subject made of app_name plus " FAQ".
        i.putExtra(Intent.EXTRA_TEXT, "");
        i.setType("message/rfc822");
        try {
            // Any failure to start the chooser, not only a missing handler, ends in a short toast
            // instead of a crash.
            startActivity(Intent.createChooser(i, "Ask FAQ"));
        } catch (Exception ex) {
            Toast.makeText(getActivity(),"No activity",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases both players each time the view goes away; the next onCreateView assigns new
        // ones.
        player1.release();
        player2.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
