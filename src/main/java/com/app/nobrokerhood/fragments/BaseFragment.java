package com.app.nobrokerhood.fragments;

import androidx.fragment.app.Fragment;

/**
 * Base Fragment for Application
 */
public abstract class BaseFragment extends Fragment {

}
