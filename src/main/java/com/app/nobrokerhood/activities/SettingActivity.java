/*
 * Hosts the notification settings screen: after inflating the layout, onCreate places a new
 * NotificationSettingsFragment into the setting_frame container, replacing whatever it held, and
 * commits the transaction.
 */
package com.app.nobrokerhood.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.fragments.NotificationSettingsFragment;

public class SettingActivity extends ScreenshotFeedbackActivity
{

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_setting );

        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace( R.id.setting_frame, new NotificationSettingsFragment() );
        fragmentTransaction.commit();
    }
}
