/*
 * Pages through a list of media items for a ViewPager. Each page is an inflated view with a sized
 * thumbnail, and non-image items get a video overlay. When circular paging is enabled and there is
 * more than one item, the adapter reports MAX_VALUE pages and maps any page to an item by modulo,
 * starting at startPosition so the first page shown is item 0. setItems must run before the pager
 * asks for pages, since mediaItems and itemCount come only from it. setVideoLoading marks one item
 * whose progress bar stays visible and rebuilds every page. The activity and the click listener
 * are held only through weak references.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.LoaderImageView;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.data.ImageLoader;
import com.vervewireless.capi.MediaItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class DetailsMediaAdapter extends PagerAdapter {

    /**
     * The fake page count used in circular mode. Starting near its middle (about 1000) lets the
     * user swipe either way many times before reaching an end.
     */
    private static final int MAX_VALUE = 2000;
    private WeakReference<VerveFragmentActivity> activityRef;
    private List<MediaItem> mediaItems;
    private int imageWidth, imageHeight;
    private String videoTitle;
    private int videoLoadingPos;
    private int currentPos;
    private WeakReference<MediaItemClickListener> clickListenerRef;
    private boolean isCircular;
    private int itemCount;
    private int startPosition;

    public DetailsMediaAdapter(VerveFragmentActivity activity, int width, int height, String videoTitle) {
        // -1 never equals a real position, which is always 0 or more, so no progress bar is held
        // open until setVideoLoading is called.
        videoLoadingPos = -1;
        activityRef = new WeakReference<VerveFragmentActivity>(activity);
        imageWidth = width;
        imageHeight = height;
        this.videoTitle = videoTitle;
    }

    public void setItems(List<MediaItem> swipeItems) {
        this.mediaItems = swipeItems;
        this.itemCount = mediaItems.size();

        // A single item is never circular, so it cannot be swiped onto copies of itself.
        isCircular = VerveUtils.isCircularViewPager() && itemCount > 1;

        // The loop counts down from 1000 to the nearest multiple of itemCount. With 3 items, 1000
        // % 3 = 1, so the loop stops at 999, and getRealPosition(999) = 0 puts the first item on
        // the start page. In non-circular mode startPosition keeps its previous value, which is 0
        // for a new adapter.
        if (isCircular) {
            //start in a position that will always be divisible by itemCount so ordering won't be weird
            for (startPosition = 1000; startPosition % itemCount != 0; startPosition--) {
            }
        }
    }

    private VerveFragmentActivity getActivity() {
        if (activityRef != null && activityRef.get() != null) {
            return activityRef.get();
        }
        return null;
    }

    @Override
    public int getCount() {
        return isCircular ? MAX_VALUE : itemCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and recreate every page on
        // notifyDataSetChanged. setVideoLoading relies on this so each page re-checks
        // videoLoadingPos.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so view identity is
        // enough here.
        return view == (View) object;
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, and restoreState ignores what it is given.
        return null;
    }

    @Override
    public void restoreState(final Parcelable state, final ClassLoader loader) {
    }

    @Override
    public void startUpdate(ViewGroup pageContainer) {
    }

    @Override
    public void finishUpdate(ViewGroup pageContainer) {
    }

    @Override
    public void destroyItem(ViewGroup pageContainer, int position, Object object) {
        Logger.logDebug("galleryPager - destroyItem - position:" + position);

        ViewGroup view = (ViewGroup) object;
        pageContainer.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup pageContainer, int position) {
        // currentPos is overwritten by every page that is created, so it holds the most recently
        // created page, not the visible one. The click handler below therefore captures its own
        // copy.
        currentPos = getRealPosition(position);

        Context context = pageContainer.getContext();

        Logger.logDebug("galleryPager - instantiateItem - position:" + currentPos);

        MediaItem mediaItem = mediaItems.get(currentPos);

        ViewGroup item = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.details_media_pager_item, null);
        final LoaderImageView imgIcon = (LoaderImageView) item.findViewById(R.id.imgIcon);

        // Any media type that does not start with "image/" is treated as video and gets the
        // overlay.
        boolean isVideo = !mediaItem.getMediaType().startsWith("image/");
        if (isVideo) {
            item.findViewById(R.id.imgVideoOverlay).setVisibility(View.VISIBLE);
        }

        ViewGroup.LayoutParams params = imgIcon.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        imgIcon.setLayoutParams(params);

        //imageWidth and height
        float container_ratio = (float) imageWidth / imageHeight;
        //original image ratio
        float image_ratio = (float) mediaItem.getWidth() / mediaItem.getHeight();

        String imageUrl;

        if (image_ratio > container_ratio) {
            imageUrl = VerveUtils.getThumbUrl(mediaItem, 0, imageHeight, false);

            //match height, image is cropped on sides
            imgIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageUrl = VerveUtils.getThumbUrl(mediaItem, imageWidth, imageHeight, true);
            //match width , image is on top, with bars on sides
            imgIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Without a thumbnail URL nothing is loaded and no progress bar is shown.
        if (imageUrl != null && imageUrl.length() != 0) {
            final View progressBar = item.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);

            imgIcon.setLoadListener(new LoaderImageView.LoadListener() {
                @Override
                public void onImageLoaded() {
                    // The progress bar stays visible for the item that is marked as loading video.
                    // The listener is removed after the first load so it fires only once for this
                    // page.
                    if (getRealPosition(position) != videoLoadingPos) {
                        progressBar.setVisibility(View.GONE);
                    }
                    imgIcon.setLoadListener(null);
                }
            });
            ImageLoader.getInstance(context).setImage(imgIcon, imageUrl);
        }

        pageContainer.addView(item);

        final int tmpCurrentPos = currentPos;
        final MediaItemClickListener clickListener = getClickListener();

        if (clickListener != null) {
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(tmpCurrentPos);
                }
            });
        }

        return item;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getRealPosition(int pos) {
        // Assumes itemCount is not zero, since modulo by zero throws ArithmeticException. In
        // non-circular mode, pages below itemCount map to themselves.
        return pos % itemCount;
    }

    public void setOnClickListener(MediaItemClickListener mediaItemClickListener) {
        // Only a weak reference is kept, so the caller must hold the listener itself. Pages
        // created before this call, or after the listener is collected, get no click handler until
        // they are rebuilt.
        clickListenerRef = new WeakReference<MediaItemClickListener>(mediaItemClickListener);
    }

    private MediaItemClickListener getClickListener() {
        if (clickListenerRef != null && clickListenerRef.get() != null) {
            return clickListenerRef.get();
        }
        return null;
    }

    public void setVideoLoading(int position) {
        // Takes an item index, not a pager page. It is compared with getRealPosition(page) when
        // each image finishes loading.
        videoLoadingPos = position;
        notifyDataSetChanged();
    }

    public interface MediaItemClickListener {
        public void onClick(int position);
    }
}
