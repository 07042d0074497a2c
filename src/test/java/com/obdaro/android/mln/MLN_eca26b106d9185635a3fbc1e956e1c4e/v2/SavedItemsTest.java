/*
 * Checks that stories and photos saved from the details screen and the media viewer show up in the
 * Saved Stories and Saved Photos sections, and are gone once removed. openFirstItem waits for the
 * news list to fill, taps its first row and hands the intent the navigation screen started to
 * open, which builds and sets up the screen and settles 800 ms. close ends that screen's lifecycle
 * before the navigation screen is used again. The gallery test instead builds the viewer intent
 * directly with a start index, to check which photo Save acts on.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import static com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.vervewireless.capi.ContentItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Saving from the article and the media viewer, and the saved sections. */
@RunWith(RobolectricTestRunner.class)
public class SavedItemsTest {

    /**
     * Generic over the screen class, so the same helper opens a DetailsActivity or a
     * MixedMediaActivity, whichever the first row launches.
     */
    private static <T extends Activity> ActivityController<T> openFirstItem(NavigationActivity activity, Class<T> screen) {
        AppTestSupport.waitFor(() -> ((ListView) activity.findViewById(R.id.listNews)).getAdapter().getCount() > 0);
        ((ListView) activity.findViewById(R.id.listNews)).performItemClick(null, 0, 0);
        // getNextStartedActivity consumes the intent the row click recorded, so each click is
        // matched with exactly one open.
        return open(screen, shadowOf(activity).getNextStartedActivity());
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> opened = Robolectric.buildActivity(screen, intent).setup();
        AppTestSupport.settle(800);
        return opened;
    }

    /** Leaves the screen as the back key would, unless it finished itself. */
    private static void close(ActivityController<?> screen) {
        // Removing an item finishes the screen by itself; finish is only called when it hasn't, so
        // it is not finished twice.
        if (!screen.get().isFinishing()) {
            screen.get().finish();
        }
        // The controller is driven through pause, stop and destroy so the screen leaves the
        // resumed state as it would on exit.
        screen.pause().stop().destroy();
    }

    @Test
    public void storySavedFromTheArticleIsInSavedStoriesUntilRemoved() {
        NavigationActivity activity = AppTestSupport.launch().get();
        ActivityController<DetailsActivity> article = openFirstItem(activity, DetailsActivity.class);
        article.get().findViewById(R.id.saveDetailsImage).performClick();
        close(article);
        AppTestSupport.pickSection(activity, "Saved Stories");
        AppTestSupport.waitFor(() -> texts(activity.findViewById(R.id.news_placeholder)).contains("City council approves new park"));

        // The first row of Saved Stories is now the saved story, so its article shows the unsave
        // button.
        article = openFirstItem(activity, DetailsActivity.class);
        article.get().findViewById(R.id.unSaveDetailsImage).performClick();
        // Unsaving from the article must close it.
        assertTrue(article.get().isFinishing());
        close(article);
        // Switching to News and back makes Saved Stories load afresh, now expected to show No
        // results.
        AppTestSupport.pickSection(activity, "News");
        AppTestSupport.pickSection(activity, "Saved Stories");
        AppTestSupport.waitFor(() -> texts(activity.findViewById(R.id.news_placeholder)).contains("No results"));
    }

    @Test
    public void aGalleryOpenedAtOneOfItsPhotosSavesThatPhoto() {
        NavigationActivity activity = AppTestSupport.launch().get();
        AppTestSupport.pickSection(activity, "Photos");
        ListView list = (ListView) activity.findViewById(R.id.listNews);
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        ContentItem gallery = (ContentItem) list.getAdapter().getItem(0);
        // The intent opens the gallery at index 1, so Save must act on the second photo and not
        // the first.
        MixedMediaActivity viewer = open(MixedMediaActivity.class,
                MixedMediaActivity.createIntent(activity.getMenuSelectedBlock(), gallery, 1, false, activity)).get();
        viewer.findViewById(R.id.button_image_save).performClick();
        // After saving, the remove button must show and the gallery's second media item must be
        // marked saved.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.button_image_remove).getVisibility());
        assertTrue(gallery.getMediaItems().get(1).isSaved());
    }

    @Test
    public void photoSavedFromTheMediaViewerIsInSavedPhotosUntilRemoved() {
        NavigationActivity activity = AppTestSupport.launch().get();
        AppTestSupport.pickSection(activity, "Photos");
        ActivityController<MixedMediaActivity> viewer = openFirstItem(activity, MixedMediaActivity.class);
        viewer.get().findViewById(R.id.button_image_save).performClick();
        AppTestSupport.settle(500);
        close(viewer);
        AppTestSupport.pickSection(activity, "Saved Photos");
        // Saved photos appear as thumbnails, so the check waits for a thumbImage view instead of
        // text.
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.thumbImage) != null);

        ((View) activity.findViewById(R.id.thumbImage).getParent()).performClick();
        // The click went to the thumbnail's parent; the viewer is built from the intent that click
        // started.
        viewer = open(MixedMediaActivity.class, shadowOf(activity).getNextStartedActivity());
        viewer.get().findViewById(R.id.button_image_remove).performClick();
        // Removing the photo must finish the viewer, as unsaving a story finishes the article.
        assertTrue(viewer.get().isFinishing());
        close(viewer);
        AppTestSupport.pickSection(activity, "News");
        AppTestSupport.pickSection(activity, "Saved Photos");
        AppTestSupport.waitFor(() -> texts(activity.findViewById(R.id.news_placeholder)).contains("No results"));
    }
}
