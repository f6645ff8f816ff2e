package com.app.nobrokerhood.activities;

/**
 * The screen base that the guard lists and the visitor screens cast their host to for its
 * FragmentManager: a ScreenshotFeedbackActivity (GuardListAdapter2 takes one), and the parent of
 * BaseActivity.
 */
public class SuperActivity extends ScreenshotFeedbackActivity {
}
