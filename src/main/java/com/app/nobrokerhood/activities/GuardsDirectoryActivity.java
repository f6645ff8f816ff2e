package com.app.nobrokerhood.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.TabPagerAdapter;
import com.google.android.material.tabs.TabLayout;

/**
 * Guards directory: the inside-gate and outside-gate guard lists (GuardsDirectoryFragment and
 * GuardsDirectoryFragment2) as two tabs. The title comes from the "screen_title" extra. A
 * SuperActivity, because the guard lists build their adapters only under one.
 */
public class GuardsDirectoryActivity extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guards_directory);
        // superView takes the root content view, read after setContentView has filled it with this
        // layout.
        superView = findViewById(android.R.id.content);
        TextView title = findViewById(R.id.title_text_view);
        String screenTitle = getIntent().getStringExtra("screen_title");
        // Without the "screen_title" extra, the title falls back to "Guards Directory".
        title.setText(screenTitle != null ? screenTitle : "Guards Directory");
        findViewById(R.id.back_image_view).setOnClickListener(v -> finish());
        ViewPager pager = findViewById(R.id.viewpager);
        // TabPagerAdapter supplies both tabs, and setupWithViewPager takes the tab titles from it.
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);
    }
}
