/*
 * Shows one image in a popup, taken either from a path or from a drawable resource, with a close
 * icon that dismisses it. Taps on the image go to an optional click listener. The source should be
 * set before the view is built, because onCreateView reads imagePath and fromResource when it
 * picks how to load the image.
 */
package com.telralor.stamp.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.telralor.stamp.R;
import com.telralor.stamp.util.ImageHelper;

public class ImagePopup extends BasePopup {

    private String imagePath;
    boolean fromResource = false;


    public ImagePopup(Context context) {
        super(context);
    }

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    public void setImageResource(int resId) {
        this.imagePath = "drawable://" + resId;
        fromResource = true;
    }

    View.OnClickListener clickListener = null;

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Forwards a tap on the image to the registered listener; with no listener set, the tap does
     * nothing.
     */
    public void notifyClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.image_popwnd, null, false);

        ImageView img = (ImageView) view.findViewById(R.id.img);
        if (fromResource == false) {
            ImageHelper.displayImage2(this.imagePath, img, false);
        } else {
            ImageHelper.displayImageOrDrawable(this.imagePath, img);
        }
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyClick(v);
            }
        });

        ImageView delete = (ImageView) view.findViewById(R.id.iv_deleteLocation);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

}
