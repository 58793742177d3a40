/*
 * Builds a small about dialog with no title that closes on back or on a touch outside.
 * onCreateDialog sets up the window, and onCreateView fills in the version message and wires the
 * three link buttons. Each button passes a fixed Uri and the clicked view's context to
 * DeviceUtils.openUri. show(FragmentActivity) adds the fragment through the support fragment
 * manager, tagged with the class name.
 */
package com.elbetia.bash.pro.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elbetia.bash.pro.R;
import com.elbetia.bash.pro.utils.DeviceUtils;

/**
 * Shows the version text and three link buttons. Each button opens its link and then calls dismiss(),
 * the same call for all three.
 */
public class AboutDialogFragment extends DialogFragment {

    private TextView messageView;
    private Button gplusButton;
    private Button wwwButton;
    private Button twitterButton;

    /**
     * Takes no arguments, so no Bundle is attached; the fragment keeps no state apart from its
     * views.
     */
    public static AboutDialogFragment newInstance() {
        AboutDialogFragment fragment = new AboutDialogFragment();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Disable the default title
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the dialog gets its content, which happens after
        // onCreateDialog returns and the fragment's view is attached, so it has to stay here
        // rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        // Close dialog on touch outside
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    @SuppressLint("StringFormatMatches")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passes container as root with the default attachToRoot; for a fragment shown as a dialog
        // the container is null, so the inflated root itself comes back.
        View view = inflater.inflate(R.layout.fragment_dialog_about, container);

        messageView = (TextView) view.findViewById(R.id.tv_message);
        // The format gets three arguments: the app name, a fixed label and the number 106. The
        // suppression above silences the lint check that compares these arguments with the
        // resource's format specifiers.
        messageView.setText(getString(R.string.about_version_message, getString(R.string.app_name), "X+ 106", 106));

        gplusButton = (Button) view.findViewById(R.id.bt_gplus);
        gplusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {

                final Uri uri = Uri.parse("https://plus.google.com/u/0/communities/100000000000000000000");

                DeviceUtils.openUri(v.getContext(), uri);

               dismiss();
            }
        });

        wwwButton = (Button) view.findViewById(R.id.bt_www);
        wwwButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {

                final Uri uri = Uri.parse("https://www.facebook.com/sampledeveloper");

                DeviceUtils.openUri(v.getContext(), uri);

                dismiss();
            }
        });

        twitterButton = (Button) view.findViewById(R.id.bt_twitter);
        twitterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {

                final Uri uri = Uri.parse("http://www.twitter.com/sampledeveloper");

                DeviceUtils.openUri(v.getContext(), uri);

                dismiss();
            }
        });

        return view;
    }

    public void show(FragmentActivity activity) {
        // Tags the transaction with the class name, so the fragment manager can look this dialog
        // up by that tag later.
        show(activity.getSupportFragmentManager(), AboutDialogFragment.class.getName());
    }

}
