/*
 * Supplies address suggestions to a filterable dropdown. The filter's worker-thread step queries
 * Mapbox and builds a fresh feature list, publishResults swaps that list into features on the UI
 * thread, and getCount, getItem and getView read it to draw one single-line row per feature. Short
 * input, a missing token, an HTTP failure or an exception all end in an empty list rather than an
 * error.
 */
package com.ce.android.base.app.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.mapbox.api.geocoding.v5.GeocodingCriteria;
import com.mapbox.api.geocoding.v5.MapboxGeocoding;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;
import com.mapbox.api.geocoding.v5.models.GeocodingResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Delivery address suggestions for the Mapbox place client: what the user types is sent to Mapbox
 * geocoding (autocomplete, addresses only) with the brand's Mapbox token, and each suggested
 * feature is shown by its place name. Without a token there are no suggestions.
 */
public class AddressAutocompleteAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = AddressAutocompleteAdapter.class.getSimpleName();
    /**
     * Fewer typed characters than this do not start a search.
     */
    private static final int MIN_QUERY_LENGTH = 3;

    private Activity activity;
    /**
     * Replaced as a whole by publishResults and never changed in place, so the worker thread never
     * touches the list the rows are drawn from.
     */
    private List<CarmenFeature> features = new ArrayList<>();

    public AddressAutocompleteAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return features.size();
    }

    @Override
    public CarmenFeature getItem(int position) {
        return features.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable from one search to the next.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform one-line dropdown layout has a TextView as its root, which is why the
            // cast works; styling happens only on first inflation, and reused rows only get new
            // text.
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            CommonUtils.setTextViewStyle(activity, (TextView) convertView, TextViewUtils.TextViewTypes.EDIT_TEXT);
        }
        ((TextView) convertView).setText(getItem(position).placeName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter that shares this adapter's features field.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's worker thread, so the blocking call is allowed here.
                FilterResults results = new FilterResults();
                List<CarmenFeature> found = new ArrayList<>();
                String token = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPlaceMapBoxToken();
                // Typing "12" (2 characters) or having no token skips the network and returns an
                // empty list; "123 M" (5 characters) starts a search.
                if (constraint != null && constraint.length() >= MIN_QUERY_LENGTH && !TextUtils.isEmpty(token)) {
                    try {
                        Response<GeocodingResponse> response = MapboxGeocoding.builder()
                                .accessToken(token)
                                .query(constraint.toString())
                                .geocodingTypes(GeocodingCriteria.TYPE_ADDRESS)
                                .autocomplete(true)
                                .build()
                                .executeCall();
                        // A non-2xx reply or an empty body logs the HTTP code, a thrown exception
                        // such as a network failure is caught and logged, and in every such case
                        // found stays empty.
                        if (response.isSuccessful() && response.body() != null) {
                            found.addAll(response.body().features());
                        } else {
                            Log.d(TAG, "Geocoding failed: " + response.code());
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "Geocoding failed: " + e.getMessage());
                    }
                }
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Null values fall back to an empty list, so getCount never fails after a filter
                // pass.
                features = results.values != null ? (List<CarmenFeature>) results.values : new ArrayList<CarmenFeature>();
                // With results the dropdown refreshes; with none the data is invalidated so the
                // widget treats the old rows as gone.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The text put into the field for a chosen row is its place name, the same text
                // the row shows.
                return ((CarmenFeature) resultValue).placeName();
            }
        };
    }
}
