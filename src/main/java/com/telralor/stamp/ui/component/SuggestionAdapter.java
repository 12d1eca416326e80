package com.telralor.stamp.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.telralor.stamp.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A filterable BaseAdapter backed by two parallel lists: the values that are
 * matched against the query and the values that are shown. Each shown item is
 * rendered with its toString() in a TextView, which is either created in code
 * (resource 0) or inflated from the given layout resource.
 */
public class SuggestionAdapter<T> extends BaseAdapter implements Filterable {
    /**
     * The list of objects currently shown by this adapter.
     */
    private List<T> items;

    /**
     * Lock used by the filter to make a synchronized copy of the source lists.
     */
    private final Object lock = new Object();

    /**
     * The resource indicating what views to inflate to display the content of
     * this array adapter.
     */
    private int resource;

    /**
     * The resource indicating what views to inflate to display the content of
     * the dropdown.
     */
    private int dropDownResource;

    /**
     * The values that are shown and returned by the filter.
     */
    private ArrayList<T> unfilteredValues;

    private boolean notifyOnChange = true;

    /**
     * Indicates how the view is inflated.
     */
    private LayoutInflater inflater;

    /**
     * All items are shown for any query
     */
    private boolean showAllItems = false;

    /**
     * When the query equals this text and an item matches it exactly, all items are shown
     */
    private String exactMatchText = "";

    private int flags = 0;

    /**
     * context of the adapter
     */
    private Context context;

    /**
     * the filter for the items in this adapter
     */
    private ArrayFilter filter;

    /**
     * Values matched against the query. They pair by index with unfilteredValues, so the two lists
     * must stay the same length for the filter's index loop.
     */
    private ArrayList<T> originalValues;

    public SuggestionAdapter(Context context, int resource) {
        init(context, resource, 0, new ArrayList<T>(), null);
    }

    public SuggestionAdapter(Context context, int resource, int textViewResourceId) {
        init(context, resource, textViewResourceId, new ArrayList<T>(), null);
    }

    /**
     * Null arrays are passed on as null. If both are null, the lists stay unset and getCount()
     * returns 0.
     */
    public SuggestionAdapter(Context context, int resource, T[] objects, T[] unfilteredObjects) {
        init(context, resource, 0, objects != null ? Arrays.asList(objects) : null,
                unfilteredObjects != null ? Arrays.asList(unfilteredObjects) : null);
    }

    public SuggestionAdapter(Context context, int resource, List<T> objects) {
        init(context, resource, 0, objects, null);
    }

    public SuggestionAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        init(context, resource, textViewResourceId, objects, null);
    }

    public SuggestionAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
        // objects must be non-null here; Arrays.asList throws NullPointerException on a null
        // array.
        init(context, resource, textViewResourceId, Arrays.asList(objects), null);
    }

    public SuggestionAdapter(Context context, int resource, int textViewResourceId, List<T> objects,
                             List<T> unfilteredObjects) {
        init(context, resource, textViewResourceId, objects, unfilteredObjects);
    }

    public SuggestionAdapter(Context context, T[] objects) {
        init(context, 0, 0, Arrays.asList(objects), null);
    }

    public SuggestionAdapter(Context context, T[] objects, T[] unfilteredObjects) {
        // Both arrays must be non-null.
        init(context, 0, 0, Arrays.asList(objects), Arrays.asList(unfilteredObjects));
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        notifyOnChange = true;
    }

    /**
     * Inserts the specified object at the specified index in the array.
     *
     * @param displayedItem The object to insert into the array.
     * @param index The index at which the object must be inserted.
     */
    public void insert(T displayedItem, T item, int index) {
        // -1 means "insert at the front". Any other index must lie in 0..size, or ArrayList.add
        // throws IndexOutOfBoundsException.
        if (index == -1) index = 0;

        if (this.originalValues == null) {
            this.originalValues = new ArrayList<>();
        }

        if (this.unfilteredValues == null) {
            this.unfilteredValues = new ArrayList<>();
        }

        this.originalValues.add(index, displayedItem);
        // A null item falls back to displayedItem, so both lists grow by one and stay paired by
        // index.
        this.unfilteredValues.add(index, item != null ? item : displayedItem);

        // The shown list becomes the live unfilteredValues list, which drops any filter result. No
        // notification is sent; the caller must call notifyDataSetChanged().
        this.items = unfilteredValues;
    }

    /**
     * Only the source lists are cleared, and no notification is sent. The shown list empties only
     * when it is the same list as unfilteredValues, as after insert().
     */
    public void clearItems() {
        if (originalValues != null) originalValues.clear();
        if (unfilteredValues != null) unfilteredValues.clear();
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    public void setDataArrays(T[] items, T[] unfilteredItems) {
        setDataLists(items != null ? Arrays.asList(items) : null,
                unfilteredItems != null ? Arrays.asList(unfilteredItems) : null);
    }

    /**
     * items must be non-null, since its copy throws NullPointerException otherwise. Both sources
     * are copied, but the shown list keeps the caller's own list. Later changes made by the caller
     * therefore show until the next filter run.
     */
    public void setDataLists(List<T> items, List<T> unfilteredItems) {
        this.originalValues = new ArrayList<T>(items);

        if (unfilteredItems != null) {
            this.items = unfilteredItems;
            this.unfilteredValues = new ArrayList<>(unfilteredItems);
        } else {
            this.items = items;
            this.unfilteredValues = new ArrayList<>(items);
        }
    }

    private void init(Context context, int resource, int textViewResourceId, List<T> objects,
                      List<T> unfilteredObjects) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dropDownResource = resource;
        this.resource = resource;

        // With no data, all lists stay null until setDataLists() or insert().
        if (objects != null || unfilteredObjects != null) {
            setDataLists(objects, unfilteredObjects);
        }

        this.flags = textViewResourceId;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * {@inheritDoc}
     */
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * {@inheritDoc}
     */
    public T getItem(int position) {
        // position must be below getCount(). It indexes the shown, possibly filtered, list.
        return items.get(position);
    }

    /**
     * Returns the position of the specified item in the array.
     *
     * @param item The item to retrieve the position of.
     * @return The position of the specified item.
     */
    public int getPosition(T item) {
        // Uses equals(). Returns -1 when the item is not in the current, possibly filtered, list.
        return items.indexOf(item);
    }

    /**
     * {@inheritDoc}
     */
    public long getItemId(int position) {
        // The id is the position, so ids are not stable across filter runs.
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, resource);
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent,
                                        int resource) {
        View view;
        TextView textView;
        AbsListView.LayoutParams params;

        if (convertView == null) {
            if (resource == 0) {
                // Code-built row: full width, 35dp high, black centered text, 5dp left padding.
                params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(context,35));

                textView = new TextView(context);
                textView.setLayoutParams(params);
                view = textView;
                textView.setTextColor(Color.rgb(0x0, 0x0, 0x0));
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(CommonUtils.dpToPx(context,5), 0, 0, 0);
            } else {
                view = inflater.inflate(resource, parent, false);
            }
        } else {
            view = convertView;
        }

        // An inflated layout's root must itself be a TextView, and so must any recycled
        // convertView, or this cast throws ClassCastException.
        textView = (TextView) view;

        T item = getItem(position);
        // CharSequence items are set as they are, which keeps any spans. A null item throws
        // NullPointerException at toString().
        if (item instanceof CharSequence) {
            textView.setText((CharSequence) item);
        } else {
            textView.setText(item.toString());
        }

        return view;
    }

    /**
     * <p>Sets the layout resource to create the drop down views.</p>
     *
     * @param resource the layout resource defining the drop down views
     * @see #getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    public void setDropDownResource(int resource) {
        this.dropDownResource = resource;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, dropDownResource);
    }

    /**
     * Creates a new adapter from external resources. The content of the
     * array is obtained through
     * {@link android.content.res.Resources#getTextArray(int)}.
     *
     * @param context The application's environment.
     * @param textArrayResId The identifier of the array to use as the data
     *                       source.
     * @param textViewResId The identifier of the layout used to create views.
     * @return An adapter initialized with the content of the array.
     */
    public static SuggestionAdapter<CharSequence> createFromResource(Context context,
                                                                     int textArrayResId, int textViewResId) {
        CharSequence[] strings = context.getResources().getTextArray(textArrayResId);
        // textViewResId is used as the layout resource. With no second array, the matched and
        // shown values are the same lists.
        return new SuggestionAdapter<CharSequence>(context, textViewResId, strings, null);
    }

    public Filter getFilter() {
        // Created lazily; one filter instance is reused for every query.
        if (filter == null) {
            filter = new ArrayFilter();
        }
        return filter;
    }

    /**
     * <p>
     * Keeps the items whose displayed value, shown value or a word of the
     * displayed value starts with the prefix.
     * </p>
     */
    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // A null or empty query yields a copy of every shown value.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<T> list;

                // The copy is taken under the lock, so the matching below runs on a snapshot
                // rather than the fields.
                synchronized (lock) {
                    list = new ArrayList<T>(unfilteredValues);
                }

                results.values = list;
                results.count = list.size();
            } else {
                ArrayList<T> values;
                ArrayList<T> unfilteredValues;

                synchronized (lock) {
                    values = new ArrayList<T>(originalValues);
                    unfilteredValues = new ArrayList<T>(SuggestionAdapter.this.unfilteredValues);
                }

                // With showAllItems set, any non-empty query returns the whole shown list.
                if (!showAllItems) {
                    final int count = values.size();

                    final ArrayList<T> newValues = new ArrayList<T>();
                    T value;
                    T unfilteredValue;

                    // Both sides are lowercased with the default locale, so matching ignores case.
                    String prefixString = prefix.toString().toLowerCase();
                    // Example: with exactMatchText "ab" and the query "AB", a shown value equal to
                    // "ab" returns the full list.
                    final boolean exactMatch = exactMatchText.toLowerCase().equals(prefixString);
                    // Reads both snapshots at index i; unfilteredValues must be at least as long
                    // as originalValues.
                    for (int i = 0; i < count; i++) {
                        value = values.get(i);
                        unfilteredValue = unfilteredValues.get(i);

                        String valueText = value.toString().toLowerCase();
                        String unfilteredValueText = unfilteredValue.toString().toLowerCase();

                        // Stops the scan early and returns every shown value.
                        if (exactMatch && unfilteredValueText.equals(prefixString)) {
                            results.values = unfilteredValues;
                            results.count = unfilteredValues.size();

                            return results;
                        }

                        // First match against displayed value
                        if (valueText.startsWith(prefixString)) {
                            // Every match adds the shown value, kept in source order and at most
                            // once per index.
                            newValues.add(unfilteredValue);
                        } else if (unfilteredValueText.startsWith(prefixString)) {
                            newValues.add(unfilteredValue);
                        } else {
                            // Next try to match against a beginning word
                            final String[] words = valueText.split(" ");
                            final int wordCount = words.length;

                            // Start at index 0, in case valueText starts with
                            // space(s)
                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].startsWith(prefixString)) {
                                    newValues.add(unfilteredValue);
                                    break;
                                }
                            }
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                } else {
                    results.values = unfilteredValues;
                    results.count = unfilteredValues.size();
                }
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // noinspection unchecked
            items = (List<T>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                // An empty result invalidates the data rather than just notifying a change.
                notifyDataSetInvalidated();

            }
        }
    }

    /**
     * @param showAllItems All items are shown for any query
     */
    public void setShowAllItems(boolean showAllItems) {
        this.showAllItems = showAllItems;
    }

    /**
     * @param exactMatchText Exact matching text
     */
    public void setExactMatchText(String exactMatchText) {
        // Must be non-null; the filter lowercases it for every non-empty query unless showAllItems
        // is set.
        this.exactMatchText = exactMatchText;
    }
}
