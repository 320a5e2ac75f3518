package com.hf.csyxzs.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A section of the featured page: a titled list of featured apps.
 */
public class FeatureCategory implements Serializable {

    /**
     * Public fields map from title, desc and title_bg_color.
     */
    public String title;
    public String desc;
    /**
     * "#RRGGBB"
     */
    public String titleBgColor;
    private List<FeatureApp> features;

    public List<FeatureApp> getFeatures() {
        return features;
    }
}
