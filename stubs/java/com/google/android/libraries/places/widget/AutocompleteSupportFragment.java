// Stand-in for the Google Places SDK's search box fragment: a text field whose search (the
// keyboard's search/done key) answers onError, since no places service can be reached here.
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private EditText input;
    private PlaceSelectionListener listener;
    private List<Place.Field> placeFields;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        input = new EditText(inflater.getContext());
        input.setHint("Search");
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Searching only reports API_NOT_CONNECTED here; the SDK opens its search screen and
        // returns the chosen Place.
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (listener != null)
                listener.onError(new Status(CommonStatusCodes.API_NOT_CONNECTED, "Places service not available"));
            return true;
        });
        return input;
    }

    /**
     * Stored but unread here; the SDK fills each chosen Place with them.
     */
    public void setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = placeFields;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    public void setText(CharSequence text) {
        if (input != null) input.setText(text);
    }
}
