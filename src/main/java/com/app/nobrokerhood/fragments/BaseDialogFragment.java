/*
 * Adds nothing to DialogFragment; ChangeSocietyDialogFragment extends it.
 */
package com.app.nobrokerhood.fragments;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
}
