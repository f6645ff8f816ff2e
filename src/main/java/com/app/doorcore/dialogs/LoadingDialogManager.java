/*
 * Keeps at most one LoadingDialog at a time in a shared singleton. show first hides any dialog it
 * still holds, then builds a new non-cancelable one whose message travels in the fragment
 * arguments. hide dismisses the held dialog if it is still attached and forgets it either way.
 */
package com.app.doorcore.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/** Shows one blocking progress dialog with a message, and hides it again. */
public class LoadingDialogManager {
    private static LoadingDialogManager instance;
    private LoadingDialog dialog;

    public static synchronized LoadingDialogManager getInstance() {
        if (instance == null) {
            instance = new LoadingDialogManager();
        }
        return instance;
    }

    public void show(FragmentManager fragmentManager, String tag, String message) {
        // Hiding first means a second show replaces the earlier dialog instead of stacking another
        // on top of it.
        hide();
        // A commit after the state is saved would throw, so nothing is shown; the earlier dialog
        // is already gone.
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            return;
        }
        dialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.setCancelable(false);
        dialog.show(fragmentManager, tag);
    }

    public void hide() {
        // A dialog that is not attached has no fragment manager; dismissAllowingStateLoss also
        // works after onSaveInstanceState.
        if (dialog != null && dialog.getFragmentManager() != null) {
            dialog.dismissAllowingStateLoss();
        }
        dialog = null;
    }

    public static class LoadingDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog progress = new ProgressDialog(getActivity());
            // Reading the message from the arguments keeps it when the system recreates the
            // fragment.
            progress.setMessage(getArguments() != null ? getArguments().getString("message") : null);
            progress.setIndeterminate(true);
            return progress;
        }
    }
}
