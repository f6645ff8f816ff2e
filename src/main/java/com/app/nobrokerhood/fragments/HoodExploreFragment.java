package com.app.nobrokerhood.fragments;

/**
 * A home child page whose content belongs to the selected society; on a society switch it is
 * drawn again.
 */
public class HoodExploreFragment extends BaseFragment {

    public void onSocietyChanged() {
        if (isAdded()) {
            // Detach then attach rebuilds the view for the new society; allowing state loss lets
            // this run after state is saved.
            getParentFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
        }
    }
}
