/*
 * Shows HERE auto-suggest results in a list, one AutoSuggest per row, inflating
 * list_item_autosuggest or reusing a recycled row. The adapter keeps its own reference to the same
 * list it hands to ArrayAdapter. getCount and getItem read that list, so the rows follow whatever
 * the caller puts in it. getView fills the fields shared by every row, then switches on the
 * suggestion type to choose which detail views show and what text they carry.
 */
package com.tordevio.app.search;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.tordevio.app.R;
import com.here.android.mpa.search.AutoSuggest;
import com.here.android.mpa.search.AutoSuggestPlace;
import com.here.android.mpa.search.AutoSuggestQuery;
import com.here.android.mpa.search.AutoSuggestSearch;

import java.util.List;

public class AutoSuggestAdapter extends ArrayAdapter<AutoSuggest> {
    private static final String LOG_TAG = AutoSuggestAdapter.class.getName();

    /**
     * This is the same list object given to the superclass. When the caller changes it and then
     * notifies the adapter, both counting and lookup see the change.
     */
    private List<AutoSuggest> mResultsList;

    public AutoSuggestAdapter(Context context, int layout, List<AutoSuggest> list) {
        super(context, layout, list);
        mResultsList = list;
    }

    @Override
    public int getCount() {
        return mResultsList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(LOG_TAG, "getView(): " + position);
        // The lookup goes through the overridden getItem, so position must lie between 0 and size
        // minus one, or List.get throws IndexOutOfBoundsException.
        AutoSuggest suggestion = getItem(position);
        View suggestionItem;

        // A recycled row keeps the text and visibility of the suggestion it showed before. For
        // that reason every view below is set again, not only the ones that differ between types.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            suggestionItem = layoutInflater.inflate(R.layout.list_item_autosuggest, parent, false);
        } else {
            suggestionItem = convertView;
        }

        // --- set header background colour
        TextView headerTV = suggestionItem.findViewById(R.id.header);
        headerTV.setBackgroundColor(0xff444444);

        // --- plain title of auto suggest object
        TextView titleTV = suggestionItem.findViewById(R.id.title);
        // Title, url and type are written but hidden. Of these four fields, only the highlighted
        // title is visible in every row.
        titleTV.setText(suggestion.getTitle());
        titleTV.setVisibility(View.GONE);

        // --- highlighted title of the auto suggest object
        TextView hTitleTV = suggestionItem.findViewById(R.id.highlightedTitle);
        // The highlighted title is parsed as HTML, with flag 0 meaning legacy mode, so its markup
        // becomes styled text instead of literal tags.
        hTitleTV.setText(HtmlCompat.fromHtml(suggestion.getHighlightedTitle(), 0));

        // --- url of the auto suggest object
        TextView urlTV = suggestionItem.findViewById(R.id.url);
        urlTV.setText("Url: " + suggestion.getUrl());
        urlTV.setVisibility(View.GONE);

        // --- type of the auto suggest object
        TextView typeTV = suggestionItem.findViewById(R.id.type);
        typeTV.setText("Type: " + suggestion.getType().name());
        typeTV.setVisibility(View.GONE);

        // Each case casts to the subclass that matches the reported type. This relies on getType
        // agreeing with the object's class, or the cast throws ClassCastException. Each case then
        // sets visibility on the vicinity, category, position and boundary box views.
        switch (suggestion.getType()) {
            case PLACE: {
                AutoSuggestPlace autoSuggestPlace = (AutoSuggestPlace) suggestion;

                // --- possible vicinity string
                TextView tv = suggestionItem.findViewById(R.id.vicinity);
                tv.setVisibility(View.VISIBLE);
                // A missing vicinity clears the text, so a reused row does not go on showing an
                // earlier place's vicinity.
                if (autoSuggestPlace.getVicinity() != null) {
                    tv.setText(autoSuggestPlace.getVicinity());
                } else {
                    tv.setText("");
                }

                // --- possible place category
                tv = suggestionItem.findViewById(R.id.category);
                // For places only the vicinity is visible. Category, position and box still get
                // text, with "nil" for missing values, but stay hidden.
                tv.setVisibility(View.GONE);
                if (autoSuggestPlace.getCategory() != null) {
                    tv.setText("Category: " + autoSuggestPlace.getCategory());
                } else {
                    tv.setText("Category: nil");
                }

                // --- possible place position
                tv = suggestionItem.findViewById(R.id.position);
                tv.setVisibility(View.GONE);
                if (autoSuggestPlace.getPosition() != null) {
                    tv.setText("Position: " + autoSuggestPlace.getPosition().toString());
                } else {
                    tv.setText("Position: nil");
                }

                // --- possible boundary box
                tv = suggestionItem.findViewById(R.id.boundaryBox);
                tv.setVisibility(View.GONE);
                if (autoSuggestPlace.getBoundingBox() != null) {
                    tv.setText("BoundaryBox: " + autoSuggestPlace.getBoundingBox().toString());
                } else {
                    tv.setText("BoundaryBox: nil");
                }
            }
            break;
            case QUERY: {
                AutoSuggestQuery autoSuggestQuery = (AutoSuggestQuery) suggestion;
                TextView tv = suggestionItem.findViewById(R.id.vicinity);
                tv.setVisibility(View.VISIBLE);
                // Queries reuse the vicinity view to show the completion text. The other three
                // detail views are hidden and their earlier text is left unchanged.
                tv.setText("Completion: " + autoSuggestQuery.getQueryCompletion());

                tv = suggestionItem.findViewById(R.id.category);
                tv.setVisibility(View.GONE);

                tv = suggestionItem.findViewById(R.id.position);
                tv.setVisibility(View.GONE);

                tv = suggestionItem.findViewById(R.id.boundaryBox);
                tv.setVisibility(View.GONE);
            }
            break;
            case SEARCH: {
                AutoSuggestSearch autoSuggestSearch = (AutoSuggestSearch) suggestion;

                TextView tv = suggestionItem.findViewById(R.id.vicinity);
                // Searches hide the vicinity and show category and position, with "nil" when a
                // value is missing. The bounding box text is written but stays hidden.
                tv.setVisibility(View.GONE);

                // --- possible place category
                tv = suggestionItem.findViewById(R.id.category);
                tv.setVisibility(View.VISIBLE);
                if (autoSuggestSearch.getCategory() != null) {
                    tv.setText("Category: " + autoSuggestSearch.getCategory());
                } else {
                    tv.setText("Category: nil");
                }

                // --- possible place position
                tv = suggestionItem.findViewById(R.id.position);
                tv.setVisibility(View.VISIBLE);
                if (autoSuggestSearch.getPosition() != null) {
                    tv.setText("Position: " + autoSuggestSearch.getPosition().toString());
                } else {
                    tv.setText("Position: nil");
                }

                // --- possible boundary box
                tv = suggestionItem.findViewById(R.id.boundaryBox);
                tv.setVisibility(View.GONE);
                if (autoSuggestSearch.getBoundingBox() != null) {
                    tv.setText("BoundaryBox: " + autoSuggestSearch.getBoundingBox().toString());
                } else {
                    tv.setText("BoundaryBox: nil");
                }
            }
            break;
        }

        return suggestionItem;
    }

    @Override
    public AutoSuggest getItem(int position) {
        // This reads the adapter's own list reference, the same object the superclass holds, so
        // getView and any caller of getItem see the same element for a position.
        return mResultsList.get(position);
    }
}
