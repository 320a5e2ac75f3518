/*
 * Starts ActLogin_ from the given activity, then overrides that transition so the login screen
 * slides in from the bottom.
 */
package com.hf.csyxzs.utils;

import android.app.Activity;

import com.hf.csyxzs.ui.activities.account.ActLogin_;
import com.hf.csyxzs.R;

public class UIRedirectHelper {

    public static void redirectToLogin(Activity act){
        ActLogin_.intent(act).start();
        act.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.none);
    }


}
