/*
 * Inflates the feedback screen and wires its send button. A tap trims the field's text and, if
 * anything is left, puts it in an ACTION_SEND intent whose subject is built from the app name. It
 * then offers the intent through a chooser.
 */
package com.wellania.tubeapp.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.wellania.tubeapp.R;

/**
 * Hands the typed feedback to the platform's send chooser. An empty field sends nothing.
 */
public class FeedbackFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedback_fragment, container, false);
        // Declared final so the listener can read the field when the button is tapped.
        final EditText feedbackText = view.findViewById(R.id.feedbacktext);
        view.findViewById(R.id.feedbacksend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // Because of the trim, text made only of spaces also counts as empty.
                String text = feedbackText.getText().toString().trim();
                if (text.isEmpty()) {
                    return;
                }
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " feedback");
                send.putExtra(Intent.EXTRA_TEXT, text);
                // The chooser lists every app that accepts plain text, and it appears even when a
                // default app is set.
                startActivity(Intent.createChooser(send, "Send feedback"));
            }
        });
        return view;
    }
}
