/*
 * Builds the story form in code as one vertical column and hands the finished story to an e-mail
 * app through a chooser. The media picker answers in onVActivityResult, and each change of the
 * attachment goes through setAttachment, which keeps the field, the label and the copy held by
 * getCAPI() in step. onVCreateView reads that copy back, so a rebuilt screen shows the same file.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;

/**
 * The "submit a story" section: the reader writes a story, may add a photo or video, and sends it
 * to the newsroom by e-mail. The chosen attachment survives a restart of the screen.
 */
public class SubmitStoryFragment extends VerveFragment {

    /**
     * Ties the picker's answer in onVActivityResult to this button; results with any other request
     * code are ignored.
     */
    private static final int CODE_SELECT_MEDIA = 1;

    private EditText storyText;
    private TextView attachmentText;
    private Uri attachment;

    @Override
    public View onVCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        int padding = VerveUtils.pixFromDip(12, getActivity());
        view.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(getActivity());
        title.setText(R.string.tell_your_story);
        view.addView(title);

        storyText = new EditText(getActivity());
        storyText.setMinLines(5);
        view.addView(storyText);

        Button selectMedia = new Button(getActivity());
        selectMedia.setText(R.string.choose_photo_or_video);
        selectMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_media)), CODE_SELECT_MEDIA);
            }
        });
        view.addView(selectMedia);

        attachmentText = new TextView(getActivity());
        view.addView(attachmentText);

        Button send = new Button(getActivity());
        send.setText(R.string.send_a_story);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStory();
            }
        });
        view.addView(send);

        // This must run after attachmentText exists, because setAttachment writes to that label; a
        // null saved string means no attachment and an empty label.
        String recovered = VerveApplication.getInstance().getCAPI().getRecoverAttachmentUri();
        setAttachment(recovered != null ? Uri.parse(recovered) : null);
        return view;
    }

    @Override
    public void onVActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick keeps the current attachment, while a result without a URI makes
        // getData() return null and so clears it.
        if (requestCode == CODE_SELECT_MEDIA && resultCode == Activity.RESULT_OK && data != null) {
            setAttachment(data.getData());
        }
    }

    /**
     * The label shows only the last path segment, so a URI ending in /media/42 is shown as 42.
     */
    private void setAttachment(Uri uri) {
        attachment = uri;
        VerveApplication.getInstance().getCAPI().setRecoverAttachmentUri(uri != null ? uri.toString() : null);
        attachmentText.setText(uri != null ? uri.getLastPathSegment() : "");
    }

    private void sendStory() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // With an attachment, the type message/rfc822 steers the chooser to mail apps; without
        // one, the story goes as plain text.
        intent.setType(attachment != null ? "message/rfc822" : "text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.send_story_to)});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_story_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.send_story_body, storyText.getText().toString()));
        if (attachment != null) {
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
        }
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.send_a_story_via_email)));
            // The form is cleared only once the chooser has started; when no app can send, the
            // catch leaves the text and the attachment in place.
            setAttachment(null);
            storyText.setText("");
        } catch (ActivityNotFoundException e) {
            VerveUtils.showDialogOK(getString(R.string.error_title),
                    getString(R.string.error_there_are_no_apps_configured_to_send_emails), getActivity());
        }
    }
}
