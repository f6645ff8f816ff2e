/*
 * Hosts the admin screens in a single frame layout and closes right away for users whose stored
 * is_admin preference is false. On first creation it adds either a fragment chosen from the
 * launching intent or the admin options fragment, which carries any hybridUrl extra. Back presses,
 * activity results, permission results and the Format menu action are routed to the post-notice
 * and approval fragments it holds. A static cache maps type strings to AdminSummary lists.
 */
package com.app.nobrokerhood.admin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.fragments.ResidentApprovalFragment;
import com.app.nobrokerhood.models.AdminSummary;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminActivity extends ScreenshotFeedbackActivity
        implements MenuItem.OnMenuItemClickListener, PostNoticeFragment.OnFragmentActionListener {

    private BaseFragment currentFragment;
    private String hybridUrl = "";
    /**
     * Static, so one cache and one title are shared by every AdminActivity instance and outlive
     * any single activity.
     */
    public static AdminSummaryCache summaryCache;
    public static String lastTitle;
    /**
     * Keyed by a type string. getSummaries returns null for a type that was never stored, and
     * putting the same type again overwrites its list.
     */
    public static class AdminSummaryCache {
        private Map<String, List<AdminSummary>> summaryMap;
        public AdminSummaryCache() {
            summaryMap = new HashMap<>();
        }
        public List<AdminSummary> getSummaries(String type) {
            return summaryMap.get(type);
        }
        public void putSummaries(String type, List<AdminSummary> summaries) {
            summaryMap.put(type, summaries);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        // Non-admins are finished before any fragment setup, and the return stops the rest of
        // onCreate.
        if (!PreferenceStore.getInstance()
                .getBoolean(DoorAppController.getInstance(),
                        "is_admin", false)) {
            finish();
            return;
        }
        // Read before the restore check, so hybridUrl is set even when the activity is re-created.
        readHybridUrl();
        // After a restore the fragment manager re-creates the earlier fragments, so adding another
        // one here would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        if (intent != null) {
            // AdminOptionsFragment is passed as the fallback, and the chosen fragment receives
            // every intent extra as its arguments.
            Fragment fragment = AppUtils.getFragmentFromIntent(this, new AdminOptionsFragment());
            fragment.setArguments(intent.getExtras());
            replaceFragment(fragment, null);
        } else {
            showAdminHome();
        }
    }

    private void showAdminHome() {
                BaseFragment fragment = new AdminOptionsFragment();
                // currentFragment is otherwise updated only in onAttachFragment, and only for
                // PostNoticeFragment.
                currentFragment = fragment;
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                // Arguments are set only when hybridUrl is non-empty; otherwise the fragment gets
                // none.
                if (!TextUtils.isEmpty(hybridUrl)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("hybridUrl", hybridUrl);
                    fragment.setArguments(bundle);
                }
                FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
                beginTransaction.add(R.id.adminFrameLayout, (Fragment)fragment);
                beginTransaction.commit();
    }

    private void readHybridUrl() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("hybridUrl")) {
            hybridUrl = intent.getStringExtra("hybridUrl");
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Hides the keyboard on any touch while some view has focus, then dispatches the event
        // normally.
        if (getCurrentFocus() != null) {
            AppUtils.hideKeyboard(this);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);

    }

    @Override
    public void onBackPressed() {
        // Back navigation goes ahead only when canNavigateBack allows it.
        if (canNavigateBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true unless an added, visible PostNoticeFragment found by its tag returns false from
     * handleBackPressed. An exception is logged and back is still allowed.
     */
    public boolean canNavigateBack() {

        // Check if we have the PostNoticeFragment
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PostNoticeFragment.TAG);
        boolean canNavigate = true;
        try {
            if (fragment instanceof PostNoticeFragment && fragment.isAdded()) {
                // Process back press in the Fragment
                if (fragment.isVisible()) {
                    canNavigate = ((PostNoticeFragment) fragment).handleBackPressed();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return canNavigate;
    }

    @Override
    public void onBackRequested() {
        onBackPressed();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only to the five listed fragment types; any other fragment in the
        // manager does not receive them.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments!=null && fragments.size() > 0) {
            for(Fragment f : fragments) {
                if(f instanceof PostNoticeFragment || f instanceof ResidentApprovalFragment || f instanceof ServiceApprovalFragment
                        || f instanceof StaffApprovalFragment ||
                        f instanceof ApprovalDetailFragment) {
                    f.onActivityResult(requestCode,resultCode,data);
                }
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Tracking the post-notice fragment lets the Format menu item reach its rich-text actions.
        if(fragment instanceof PostNoticeFragment) {
            currentFragment = (BaseFragment) fragment;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results use the same five-type forwarding as activity results.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments!=null && fragments.size() > 0) {
            for(Fragment f : fragments) {
                if(f instanceof PostNoticeFragment || f instanceof ResidentApprovalFragment || f instanceof ServiceApprovalFragment
                        || f instanceof StaffApprovalFragment ||
                        f instanceof ApprovalDetailFragment) {
                    f.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Only the Format item does anything, and only while currentFragment is a
        // PostNoticeFragment. Every click still returns true.
        if (menuItem.getTitle().equals("Format")) {
                if (currentFragment instanceof PostNoticeFragment) {
                    ((PostNoticeFragment)currentFragment).showRichTextActions();
                }
        }
        return true;
    }

    /**
     * Adds rather than replaces, so the new fragment stacks over the existing ones in
     * adminFrameLayout.
     */
    public void replaceFragment(Fragment fragment, String backStackName) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.adminFrameLayout, fragment);
        // With a non-null name the transaction joins the back stack, so pressing back removes the
        // added fragment.
        if (backStackName != null) {
            transaction.addToBackStack(backStackName);
        }
        transaction.commit();
    }
}
