/*
 * Base fragment that gives subclasses an API service, the host activity, a Handler and toast
 * helpers. onCreateView fills api and context and returns the default view, so subclasses must
 * call super before using them.
 */
package com.hf.csyxzs.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.api.ApiService;

public class FragBase extends Fragment {

    /**
     * Bound to the looper of the thread that constructs the fragment.
     */
    protected Handler handler = new Handler();
    protected Activity context;

    protected ApiService api;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        api = ApiClient.getInstance().getService();
        context = getActivity();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void toast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    protected void toastLong(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a fixed network error message as a short toast.
     */
    protected void toastNetworkError() {
        toast("网络不给力哦！");
    }
}
