/*
 * Turns a container view into a checkable row. A click on the container toggles a checked state,
 * which is mirrored into the first CheckBox found inside the container and into the visibility of
 * an optional detail container. bindViews or bindById must run first, because it stores the views
 * and installs the click listener; before that, setChecked updates only the field. The listener is
 * called only when the state really changes and notification isn't turned off.
 */
package com.telralor.stamp.ui.component;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

public class CheckableItemHelper {
    ViewGroup container;
    ViewGroup detailContainer;
    View itemView;

    CheckBox checkBox;

    private Object tag;

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setItemVisible(boolean visible) {
        if (itemView != null) {
            itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A detailContainerId of 0 means the row has no detail section.
     */
    public void bindById(@Nullable View itemView, int containerId, int detailContainerId) {
        ViewGroup container = (ViewGroup) itemView.findViewById(containerId);
        ViewGroup detailContainer = null;

        if (detailContainerId != 0) {
            detailContainer = (ViewGroup) itemView.findViewById(detailContainerId);
        }

        bindViews(itemView, container, detailContainer);
    }

    /**
     * Searches depth first and returns the first CheckBox in child order, or null if the tree has
     * none.
     */
    CheckBox findCheckBox(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;

            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                CheckBox cb = findCheckBox(group.getChildAt(i));
                if (cb != null) {
                    return cb;
                }
            }
        } else if (v instanceof CheckBox) {
            return (CheckBox) v;
        }

        return null;
    }

    public void bindViews(@Nullable View itemView, ViewGroup container, @Nullable ViewGroup detailContainer) {
        this.itemView = itemView;
        this.container = container;
        this.detailContainer = detailContainer;

        // Only the container's subtree is searched, not the whole item view.
        this.checkBox = findCheckBox(this.container);
        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored when there is no checkbox or it is hidden, so
                // setCheckBoxVisible(false) also stops clicks from toggling.
                if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
                    if (isChecked()) {
                        setChecked(false);
                    } else {
                        setChecked(true);
                    }
                }
            }
        });
    }

    public void setListener(CheckChangeListener listener) {
        this.listener = listener;
    }

    public void setCheckBoxVisible(boolean visible) {
        if (checkBox != null) {
            // INVISIBLE rather than GONE keeps the checkbox's space in the layout.
            checkBox.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setChecked(boolean b) {
        setCheckedNotify(b, true);
    }

    /**
     * The checked field is tracked apart from the CheckBox; the box is changed only when it
     * differs, and the listener gets this helper itself as its first argument, not getTag().
     */
    public void setCheckedNotify(boolean b, boolean notify) {
        if (b) {
            if (detailContainer != null) {
                detailContainer.setVisibility(View.VISIBLE);
            }

            if (checkBox != null && !checkBox.isChecked()) {
                checkBox.setChecked(true);
            }

            if (!checked) {
                checked = true;

                if (notify && listener != null) {
                    listener.onCheckChanged(this, true);
                }
            }
        } else {
            if (detailContainer != null) {
                detailContainer.setVisibility(View.GONE);
            }

            if (checkBox != null && checkBox.isChecked()) {
                checkBox.setChecked(false);
            }

            if (checked) {
                checked = false;

                if (notify && listener != null) {
                    listener.onCheckChanged(this, false);
                }
            }
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public interface CheckChangeListener {
        void onCheckChanged(Object tag, boolean checked);
    }

    CheckChangeListener listener;

    boolean checked = false;
}
