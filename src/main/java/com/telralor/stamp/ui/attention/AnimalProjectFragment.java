package com.telralor.stamp.ui.attention;

/**
 * 生肖专题页: the home tab's second page and the page of each topic group in
 * {@link AnimalProjectTypeFragment}. It shows the topic tabs and the stamps of the selected topic.
 */
public class AnimalProjectFragment extends AnimalProjectFirstFragment {
}
