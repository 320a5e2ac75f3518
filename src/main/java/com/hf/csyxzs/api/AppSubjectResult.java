/*
 * Adds a recommends list to a page of apps, so the app-subject request returns both in one
 * response.
 */
package com.hf.csyxzs.api;

import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.AppRecommend;

import java.util.List;

public class AppSubjectResult extends ApiPageResponse<App> {

    private List<AppRecommend> recommends;

    public List<AppRecommend> getRecommends() {
        return recommends;
    }

    public void setRecommends(List<AppRecommend> recommends) {
        this.recommends = recommends;
    }
}
