/*
 * Lists the ad preview screenshots saved in the app's internal files folder, one row with file
 * name and image each, and toggles the settings flag for the capture button. The file list is read
 * once when the screen is created, so shots taken while it is open appear only on the next visit.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.adpreview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveFragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The screenshots taken with the ad preview capture button, kept in the app's files, and the switch
 * that shows or hides the capture button.
 */
public class AdPreviewScreenShotsActivity extends VerveFragmentActivity {

    /** The folder of the ad preview screenshots. */
    public static File getScreenshotsDir(Context context) {
        // A subfolder of the app's internal files directory; code that writes screenshots must use
        // this same path for them to appear here.
        return new File(context.getFilesDir(), "ad_preview_screenshots");
    }

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);
        setContentView(R.layout.ad_preview_screenshot_activity);
        ((TextView) findViewById(R.id.textLeft)).setText(R.string.ad_preview_screenshots);
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final Button capture = (Button) findViewById(R.id.screenshotButton);
        showCaptureButtonState(capture);
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the stored flag and relabels the button from the new value.
                SettingsManager.getInstance().setShowAdPreviewScreenshotButton(!SettingsManager.getInstance().isShowAdPreviewScreenshotButton());
                showCaptureButtonState(capture);
            }
        });

        // listFiles gives null when the folder doesn't exist yet, which becomes an empty list; the
        // order of the files is whatever the file system returns.
        File[] files = getScreenshotsDir(this).listFiles();
        final List<File> shots = files != null ? new ArrayList<File>(Arrays.asList(files)) : new ArrayList<File>();
        ((ListView) findViewById(R.id.listThumbs)).setAdapter(new ArrayAdapter<File>(this, R.layout.ad_preview_screenshots_item, shots) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.ad_preview_screenshots_item, parent, false);
                // The image is decoded from the file each time a row is bound.
                File shot = shots.get(position);
                ((TextView) row.findViewById(R.id.fileNameText)).setText(shot.getName());
                ((ImageView) row.findViewById(R.id.screenshotImage)).setImageBitmap(BitmapFactory.decodeFile(shot.getPath()));
                return row;
            }
        });
    }

    /**
     * The label names the action of the next tap: hide while the button is shown, show while it is
     * hidden.
     */
    private void showCaptureButtonState(Button capture) {
        capture.setText(SettingsManager.getInstance().isShowAdPreviewScreenshotButton()
                ? R.string.ad_preview_hide_capture_button : R.string.ad_preview_show_capture_button);
    }
}
