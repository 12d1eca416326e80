package com.telralor.stamp.ui.wallet;

import com.telralor.stamp.ui.FirstFragment;

/**
 * 首页: the home tab's first page, the feed of {@link FirstFragment}.
 */
public class FirstAllBaseFragment extends FirstFragment {
}
