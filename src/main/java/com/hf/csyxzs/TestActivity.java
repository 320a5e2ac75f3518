/*
 * Hosts a single test fragment, putting a new instance into the container once the layout is
 * inflated.
 */
package com.hf.csyxzs;

import android.support.v4.app.FragmentActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.frag_test)
public class TestActivity extends FragmentActivity {

    @AfterViews
    void init() {
        // replace removes any fragment already in the container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, TestEssenceFragment_.builder().build())
                .commit();
    }
}
