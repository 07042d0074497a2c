/*
 * Fills in the story form, picks a photo through a screen started for a result, and sends the
 * story by e-mail. The form's children are found by index, with the photo button at 2, the photo
 * label at 3 and the send button at 4, so the test depends on that order. Sending starts a
 * chooser, and the e-mail it wraps is checked for recipient, body and attached photo.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A reader's story, with a photo, sent to the newsroom. */
@RunWith(RobolectricTestRunner.class)
public class SubmitStoryFragmentTest {

    @Test
    public void storyWithItsPhotoGoesToTheNewsroomByEmail() {
        NavigationActivity activity = AppTestSupport.launch().get();
        AppTestSupport.pickSection(activity, "Submit a Story");
        ViewGroup form = (ViewGroup) activity.getContentFragment().getView();
        AppTestSupport.find(form, EditText.class).setText("A tree fell on Main Street.");
        form.getChildAt(2).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // A content URI comes back as the picked photo, and the label then shows 7, its final
        // part.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photos/7")));
        assertEquals("7", ((TextView) form.getChildAt(3)).getText().toString());

        form.getChildAt(4).performClick();
        // Sending starts a chooser; the e-mail itself is the intent wrapped in EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.send_story_to), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(activity.getString(R.string.send_story_body, "A tree fell on Main Street."), mail.getStringExtra(Intent.EXTRA_TEXT));
        // The picked photo's URI is attached as the stream.
        assertEquals(Uri.parse("content://media/photos/7"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        // After sending, the photo label is emptied.
        assertEquals("", ((TextView) form.getChildAt(3)).getText().toString());
    }
}
