/*
 * Builds a picture chooser screen: it scans three public storage folders for image files, shows
 * one text row per file name, and returns the tapped file's absolute path to the calling activity
 * as an OK result before closing it. The scan runs once, while the content view is created, so
 * files added later appear only when the screen is built again.
 */
package com.telralor.stamp.ui.snapshot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;

import java.io.File;
import java.util.ArrayList;

/**
 * Picture picker: lists the images in the device's picture folders; tapping one hands its path
 * back as SelectPicKey. Going back picks nothing.
 */
public class PictureSelectFragment extends FragmentRoot {
    public static final String SelectPicLimitKey = "SelectPicLimitKey";
    /**
     * Extra key under which the chosen file's absolute path is returned; the caller reads its
     * result intent with this key.
     */
    public static final String SelectPicKey = "SelectPicKey";

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_picture_select, container, false);
        setupTitleBar();
        LinearLayout list = (LinearLayout) rootView.findViewById(R.id.ll_pictures);
        TextView emptyView = (TextView) rootView.findViewById(R.id.tv_no_picture);
        ArrayList<File> pictures = findPictures();
        // The empty-state text shows only when the scan found no file; otherwise it is set to
        // GONE, so it takes no room in the layout.
        emptyView.setVisibility(pictures.isEmpty() ? View.VISIBLE : View.GONE);
        for (final File picture : pictures) {
            TextView item = (TextView) inflater.inflate(R.layout.list_item_picture, list, false);
            item.setText(picture.getName());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putExtra(SelectPicKey, picture.getAbsolutePath());
                    // The result is set before finish so that it reaches the activity that started
                    // this one for a result.
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
            });
            list.addView(item);
        }
        return rootView;
    }

    private ArrayList<File> findPictures() {
        ArrayList<File> pictures = new ArrayList<File>();
        // Camera photos sit in the camera folder's own subfolder, DCIM/Camera.
        String[] dirs = {Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM, Environment.DIRECTORY_DCIM + "/Camera"};
        // Each folder is listed one level deep only, in the array's order, so files from the
        // Pictures folder come before camera folder files in the list.
        for (String dir : dirs) {
            File[] files = Environment.getExternalStoragePublicDirectory(dir).listFiles();
            // listFiles returns null when the folder does not exist or cannot be read; such a
            // folder is skipped and the scan moves on to the next one.
            if (files == null) {
                continue;
            }
            for (File file : files) {
                // The name is lower-cased so the extension check ignores case: "IMG_1.JPG" becomes
                // "img_1.jpg" and matches. A subfolder such as DCIM's Camera is dropped by isFile
                // and is scanned only through its own entry in the array.
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    pictures.add(file);
                }
            }
        }
        return pictures;
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("选择图片");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onFragmentEvent(int event) {
        // Re-applies the same title bar as at creation, whatever the event value is.
        setupTitleBar();
    }
}
