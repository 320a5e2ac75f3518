package com.hf.csyxzs;

import static org.junit.Assert.assertEquals;

import com.hf.csyxzs.utils.StringUtils;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void downloadCountsShowWanUpToOneYi() {
        assertEquals("9999", StringUtils.formatDownloads(9999));
        assertEquals("100万", StringUtils.formatDownloads(1000000));
        assertEquals("2500万", StringUtils.formatDownloads(25000000));
        assertEquals("2.5亿", StringUtils.formatDownloads(250000000));
    }

    @Test
    public void percentShowsAWholeAsHundred() {
        assertEquals("100%", StringUtils.formatPercent(1f));
        assertEquals("100%", StringUtils.formatPercent(5f, 5f, 2));
        assertEquals("0%", StringUtils.formatPercent(1f, 0f));
    }
}
