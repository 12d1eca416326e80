/*
 * Wraps an inflated image view together with a loading label and an image-count badge, and adds
 * static helpers that open a set of image URLs in ImagePagerFgt. Images load asynchronously
 * through Universal Image Loader into a NonViewAware target, and the loader callbacks update the
 * wrapped ImageView, the label and the badge. The last requested uri, or an array set through
 * setUris, is kept so that the badge count and the preview know what to show. Tags and click
 * listeners set on this layout are passed to the inner image view.
 */
package com.telralor.stamp.ui.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentNavigator;
import com.telralor.stamp.ui.imageshare.ImageDetailHolder;
import com.telralor.stamp.ui.imageshare.ImagePagerFgt;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class SelectionHelper extends RelativeLayout {

    private ImageView imageView;
    private TextView loadingText;
    private TextView countText;
    /**
     * Pattern read from the badge's initial layout text; updateCountInfo fills it with the image
     * count.
     */
    private String countFormat;
    private boolean showCountInfo = false;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private Bitmap bitmap;
    private String uri;
    /**
     * When set, its length becomes the badge count, and openPreview pages through it instead of
     * the single uri.
     */
    private String[] uris;
    private ImageLoadingListener loadingListener = null;
    /**
     * Built on the first displayImage3 call and reused afterwards, so the cacheOnDisk argument of
     * later calls has no effect.
     */
    DisplayImageOptions displayOptions = null;
    View rootView;

    public SelectionHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SelectionHelper(Context context) {
        super(context);
        initViews(context);
    }

    public SelectionHelper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initViews(context);
    }


    private void initViews(Context context) {
        rootView = inflate(context,
                R.layout.loading_image_view,
                this);
        imageView = (ImageView) rootView.findViewById(R.id.pic_view_display);
        loadingText = (TextView) rootView.findViewById(R.id.pic_view_loading_tv);

        countText = (TextView) rootView.findViewById(R.id.pic_view_count_tv);
        // The layout's text becomes the String.format pattern, so the count appears only if that
        // text holds an integer placeholder.
        countFormat = countText.getText().toString();

        ImageView border1 = (ImageView) rootView.findViewById(R.id.count_info_border1);
        ImageView border2 = (ImageView) rootView.findViewById(R.id.count_info_border2);
        // mutate() gives this view its own drawable state, so recolouring does not spread to other
        // views that share the background resource. Both backgrounds must be GradientDrawable
        // shapes, or the cast fails.
        GradientDrawable shapeDrawable = (GradientDrawable) border1.getBackground().mutate();
        shapeDrawable.setColor(0xFFFFFFFF);
        border1.setBackgroundDrawable(shapeDrawable);
        shapeDrawable = (GradientDrawable) border2.getBackground().mutate();
        shapeDrawable.setColor(0xFFCCCDDF);
        border2.setBackgroundDrawable(shapeDrawable);
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Counts one image when no array is set and otherwise the array's length, so an empty array
     * gives 0. The badge container is shown only when showCountInfo is true.
     */
    private void updateCountInfo() {
        if (imageView != null) {
            int count = 1;
            if (uris != null) {
                count = uris.length;
            }
            // With a pattern of "%d" and three uris, the badge text is "3".
            String text = String.format(countFormat, count);
            countText.setText(text);
            if (showCountInfo) {
                rootView.findViewById(R.id.count_info_ll).setVisibility(VISIBLE);
            } else {
                rootView.findViewById(R.id.count_info_ll).setVisibility(GONE);
            }
        }
    }

    public void setImageResource(int id) {
        loadingText.setVisibility(View.INVISIBLE);
        imageView.setImageResource(id);

        updateCountInfo();
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        imageView.setScaleType(scaleType);
    }

    public void setShowCountInfo(boolean flag) {
        this.showCountInfo = flag;
        updateCountInfo();
    }

    /**
     * Maps the loader's failure type to a user-facing message. A null reason, or any type not
     * listed, keeps the generic failure text.
     */
    private String getFailureMessage(FailReason failReason) {
        String message = "图片加载失败";
        if (failReason != null) {
            FailReason.FailType type = failReason.getType();
            if (type == FailReason.FailType.IO_ERROR) {
                message = "图片IO错误";
            } else if (type == FailReason.FailType.DECODING_ERROR) {
                message = "图片解析错误";
            } else if (type == FailReason.FailType.NETWORK_DENIED) {
                message = "网络传输错误";
            } else if (type == FailReason.FailType.OUT_OF_MEMORY) {
                message = "内存不足";
            }
        }
        return message;
    }

    public void setLoadingListener(ImageLoadingListener listener) {
        this.loadingListener = listener;
    }


    public void displayImage3(String uri, boolean cacheOnDisk) {
        if (uri.startsWith("/")) {
            uri = "file://" + uri;
        }
        // Stored after the prefix is added, so that onLoadingComplete can compare it with the
        // loader's imageUri.
        this.uri = uri;
        if (displayOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            // Memory caching is off, and bitmaps are decoded as RGB_565 with integer in-sample
            // scaling to keep decoded images small.
            builder.cacheInMemory(false);
            if (cacheOnDisk) {
                builder.cacheOnDisk(true);
            }
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
            displayOptions = builder.build();
        }

        // A grey placeholder shows while the new image loads.
        imageView.setImageResource(R.color.bg_grey);
        final ImageSize targetSize = new ImageSize(0, 0);
        // The loader delivers to a NonViewAware rather than to imageView, so the callbacks below
        // place the result on imageView themselves.
        ImageAware imageAware = new NonViewAware(targetSize, ViewScaleType.CROP);
        ImageLoader.getInstance().displayImage(uri, imageAware, displayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                loadingText.setText("加载中...");
                loadingText.setVisibility(View.VISIBLE);

                if (loadingListener != null) {
                    loadingListener.onLoadingStarted(imageUri, view);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure the placeholder becomes the no-picture drawable, and the label, still
                // visible from onLoadingStarted, shows the reason.
                imageView.setImageResource(R.drawable.pictures_no);
                loadingText.setText(getFailureMessage(failReason));

                if (loadingListener != null) {
                    loadingListener.onLoadingFailed(imageUri, view, failReason);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A completion for a URI that is no longer the current one is ignored, so after
                // rapid successive calls only the last image is shown.
                if (!SelectionHelper.this.uri.equals(imageUri)) {
                    return;
                }
                loadingText.setVisibility(View.GONE);
                imageView.setScaleType(scaleType);
                imageView.setImageBitmap(loadedImage);
                updateCountInfo();

                if (loadingListener != null) {
                    // The outer listener receives null in place of the loaded bitmap.
                    loadingListener.onLoadingComplete(imageUri, view, null);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                loadingText.setVisibility(View.GONE);
                if (loadingListener != null) {
                    loadingListener.onLoadingCancelled(imageUri, view);
                }
            }
        }, null);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void clearBitmap() {
        bitmap = null;
    }

    private Fragment fragment = null;

    /**
     * Only enable = true does anything: it stores the fragment and makes a tap on the image open
     * the pager. Passing false leaves any existing click listener in place.
     */
    public void enablePreview(Fragment fragment, boolean enable) {
        if (enable) {
            this.fragment = fragment;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPreview(SelectionHelper.this.fragment);
                }
            });
        }
    }

    // 点击事件和tag交给内部的图片控件
    @Override
    public void setTag(Object tag) {
        imageView.setTag(tag);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        imageView.setOnClickListener(listener);
    }

    /**
     * sysImage chooses between starting ImagePagerFgt through CommonFragmentActivity and adding it
     * as a fragment via FragmentNavigator. Neither path passes a scale type.
     */
    public static void previewImages(Fragment fragment, String[] imageUrls,
                                     int selection, boolean sysImage) {
        if (sysImage) {
            startImageActivity(fragment, imageUrls, selection, null);
        } else {
            showImagePager(fragment, imageUrls, selection, null);
        }
    }

    public static void previewImageList(Fragment fragment, ArrayList<String> imageList,
                                        int selection, boolean sysImage) {
        // Copies the list into an array so that the same array-based helpers can be used.
        String[] imageUrls = new String[imageList.size()];
        for (int i = 0; i < imageList.size(); i++) {
            imageUrls[i] = imageList.get(i);
        }
        if (sysImage) {
            startImageActivity(fragment, imageUrls, selection, null);
        } else {
            showImagePager(fragment, imageUrls, selection, null);
        }
    }

    /**
     * Wraps each URL in an ImageItem and adds a pager fragment that opens at selection. A null
     * array does nothing.
     */
    public static void showImagePager(Fragment fragment, String[] imageUrls, int selection,
                                      ImageView.ScaleType scaleType) {
        if (imageUrls != null) {
            List<ImageDetailHolder.ImageItem> images = new ArrayList<ImageDetailHolder.ImageItem>();
            for (int i = 0; i < imageUrls.length; i++) {
                ImageDetailHolder.ImageItem image = new ImageDetailHolder.ImageItem();
                image.url = imageUrls[i];
                images.add(image);
            }
            ImagePagerFgt pagerFragment = new ImagePagerFgt();
            pagerFragment.setImages(images, selection);
            if (scaleType != null) {
                pagerFragment.setScaleType(scaleType);
            }
            FragmentNavigator.addFragment(fragment, pagerFragment, 0, false);
        }
    }

    public static void startImageActivity(Fragment fragment, String[] imageUrls, int selection,
                                          ImageView.ScaleType scaleType) {
        if (imageUrls != null) {
            // Joins the URLs with ';' into one string extra; for example, {a, b, c} becomes
            // "a;b;c".
            StringBuilder urlsBuilder = new StringBuilder();
            for (int i = 0; i < imageUrls.length; i++) {
                if (i == 0) {
                    urlsBuilder.append(imageUrls[i]);
                } else {
                    urlsBuilder.append(";");
                    urlsBuilder.append(imageUrls[i]);
                }
            }

            Intent intent = new Intent();
            intent.setClass(fragment.getActivity(), ImagePagerFgt.class);
            intent.putExtra("state_by_active", true);
            intent.putExtra("image_urls", urlsBuilder.toString());
            intent.putExtra("STATE_POSITION", selection);
            // Starts the pager screen with request code 121 and the intent built above.
            CommonFragmentActivity.startFragmentForResult(fragment.getActivity(), null, 121, ImagePagerFgt.class.getName(), intent);
        }
    }



    /**
     * Previews the uris array when it is set, and otherwise the single last-loaded uri. With
     * neither, or with an empty uri, nothing opens. Both cases start at the first image.
     */
    public void openPreview(Fragment fragment) {
        if (uris != null) {
            showImagePager(fragment, uris, 0, ImageView.ScaleType.FIT_CENTER);
        } else {
            if (uri != null && !uri.equals("")) {
                String[] temp = new String[1];
                temp[0] = uri;
                showImagePager(fragment, temp, 0, ImageView.ScaleType.FIT_CENTER);
            }
        }
    }

    public String getUri() {
        return uri;
    }

    /**
     * Replacing the array refreshes the badge count immediately.
     */
    public void setUris(String[] uris) {
        this.uris = uris;
        updateCountInfo();
    }
}
