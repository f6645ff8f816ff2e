package com.app.nobrokerhood.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.fragments.AddNewFlatFragment;
import com.app.nobrokerhood.models.Apartment;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the add-flat flow (AddNewFlatFragment, then the tenant and family fragments) and holds what
 * they share. Opened from My flats: with SOCIETY, AREA and APARTMENT extras to edit that flat, else
 * to add a new one. The fragments answer result code 100 when the user's flats changed.
 */
public class AddNewFlatActivity extends ScreenshotFeedbackActivity {
    /** Tenants being added: Contact items, with "" as the empty row at the end. */
    public List<Object> contactList = new ArrayList<>();
    /** The flat's current tenants while editing them. */
    public List<Object> members = new ArrayList<>();
    public Apartment selectedApartment;
    public String societyName;
    public String areaName;
    public String apartmentId;
    public boolean isAddMoreFlow;
    public boolean isEditMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_flat);
        // On recreation the fragment manager restores the fragments, and adding again would stack
        // a second one. The public fields here are not restored.
        if (savedInstanceState != null) return;
        Bundle args = new Bundle();
        if (getIntent().hasExtra("APARTMENT")) {
            // Edit mode: the fragment gets all extras, SOCIETY, AREA and APARTMENT included.
            args.putAll(getIntent().getExtras());
            Apartment apartment = getIntent().getParcelableExtra("APARTMENT");
            // apartmentId stays null when the APARTMENT extra is present but null.
            apartmentId = apartment == null ? null : apartment.getId();
        } else {
            // Add mode: this flag is the only argument the fragment sees.
            args.putBoolean("bundleTitleKey", true);
        }
        AddNewFlatFragment fragment = new AddNewFlatFragment();
        fragment.setArguments(args);
        // The first fragment is not on the back stack, so back from it closes the screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.add_flat_frame, fragment).commit();
    }

    public void showFragment(Fragment fragment) {
        // Always keeps the current fragment on the back stack.
        replaceFragment(fragment, true);
    }

    /** Shows the fragment under its class name as tag; addToBackStack keeps the current one to return to. */
    public void showFragmentWithTag(Fragment fragment, boolean addToBackStack) {
        String tag = fragment.getClass().getSimpleName();
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.add_flat_frame, fragment, tag);
        // The entry is named by the same tag, so it can be popped back to by class name.
        if (addToBackStack) transaction.addToBackStack(tag);
        transaction.commit();
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        showFragmentWithTag(fragment, addToBackStack);
    }
}
