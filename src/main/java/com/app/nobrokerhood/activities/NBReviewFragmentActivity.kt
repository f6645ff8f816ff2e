/*
 * Shows a review dialog fragment that can't be cancelled and closes this activity once the
 * fragment reports dismissal, locking the screen to portrait on every Android version except O.
 */
package com.app.nobrokerhood.activities

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.app.nobrokerhood.inappreview.NbReviewFragment

class NBReviewFragmentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        val reviewFragment = NbReviewFragment()
        // When the dialog is dismissed, this activity finishes too, so closing the review also
        // leaves this screen.
        reviewFragment.setOnDismissCallback {
            finish()
        }
        reviewFragment.isCancelable = false
        reviewFragment.show(supportFragmentManager, "NbReviewFragment")

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

    }
}
