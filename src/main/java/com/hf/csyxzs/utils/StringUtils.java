/*
 * Turns counts, byte sizes, download speeds, remaining seconds and fractions into short display
 * strings, and copies text to the clipboard. The methods are independent static helpers except
 * leftPadding, which needs an instance. The one shared piece of state is the "0.#" DecimalFormat
 * used by both formatDownloadSpeed overloads and by formatDownloads(int).
 */
package com.hf.csyxzs.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class StringUtils {
    /**
     * Keeps at most one fraction digit and drops a trailing zero, so 2.0 prints as "2" and 2.46 as
     * "2.5".
     */
    private static DecimalFormat downloadSpeedFormat = new DecimalFormat("0.#");

    /**
     * 格式化数目，大于value时除以1000后显示K，如100K;当数据为0时，根据参数返回空字符串还是0
     * @param num 数目
     * @param value 超过此值时以K显示
     * @param isIngoreZero 为0是否返回空字符串
     */
    public static CharSequence formatNumbersToK(int num, int value, Boolean isIngoreZero){
        String string;

        // Negative counts take the same path as zero; a null isIngoreZero throws
        // NullPointerException when unboxed here.
        if(num <= 0){
            string = isIngoreZero ? "" : "0";
        }else if(num <= value){
            string= "" + num;
        }else{
            // The threshold only decides whether to scale, and the divisor is always 1000, so num
            // 12340 with value 9999 gives "12.34K".
            float temp = (float) num / 1000;
            DecimalFormat df = new DecimalFormat("0.##");
            string = df.format(temp)  + "K";
        }

        return string;
    }

    public static CharSequence formatNumbersToK(int num, int value){
        // Defaults to returning an empty string for zero or negative counts.
        return formatNumbersToK(num, value, true);
    }


    /**
     * 将字节转换成KB,MB,GB,TB, 如1024被转换后显示为1.00KB；不大于0时返回100KB
     * @param size
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;



        if (size <= 0) {
            return "100KB";
        }
        // Below 1024 the raw double is printed unrounded, so 512 gives "512.0Byte(s)".
        if (kiloByte < 1) {

            return size + "Byte(s)";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // The KB, MB and GB branches pass the value through Double.toString into BigDecimal
            // before rounding half up to two places, so 1536 gives 1.5 and then "1.50KB".
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        // The TB branch builds the BigDecimal directly from the double instead of its string form.
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }


    /**
     * Never goes below KB, and the thresholds are 2^30 and 2^20, so 2048 gives "2KB" and 1572864
     * gives "1.5MB".
     */
    public static String formatFileSize(long length) {
        String unit = "KB";
        int divider = 1024;
        if (length >= 1073741824) {
            unit = "GB";
            divider = 1073741824;
        } else if (length >= 1048576) {
            unit = "MB";
            divider = 1048576;
        }

        DecimalFormat df = new DecimalFormat("#.##");
        float result = (float) length / divider;
        return df.format(result) + unit;
    }

    public static String formatDownloadSpeed(int speedK) {
        return formatDownloadSpeed((float) speedK);
    }

    public static String formatDownloadSpeed(float speedK) {
        String result = "";

        // Input is in K/s, and from 1000 it divides by 1000 and switches to M/s, so 1500 gives
        // "1.5M/s".
        if (speedK < 1000) {
            result = downloadSpeedFormat.format(speedK) + "K/s";
        } else {
            float temp = speedK / 1000;
            result = downloadSpeedFormat.format(temp) + "M/s";
        }

        return result;
    }

    public static String formatDownloads(double downloads) {

        String result = "";
        if (downloads < 10000) {
            // Below 10000 the double is printed as is, so 123 gives "123.0". There is no 亿 branch
            // for this overload.
            result = downloads + "";
        } else {
            // Rounds half up to exactly one decimal, so 25000 gives "2.5万".
            double finalDownloads = downloads / 10000;
            String str = Double.toString(finalDownloads);
            BigDecimal bd = new BigDecimal(str);
            result = bd.setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "万";
        }

        return result;
    }


    /**
     * 10000 to 99999999 shows 万 with at most one decimal, 25000 gives "2.5万"; 100000000 and
     * above show 亿, 250000000 gives "2.5亿".
     */
    public static String formatDownloads(int downloads) {
        String result = "";
        if (downloads < 10000) {
            result = downloads + "";
        } else if (downloads < 100000000) {
            result = downloadSpeedFormat.format(downloads / 10000.0f) + "万";
        } else {
            result = downloadSpeedFormat.format(downloads / 100000000.0f) + "亿";
        }
        return result;
    }

    /**
     * 将剩余秒数格式化为 时:分:秒，不大于0时返回00:00:00
     * @param time 剩余秒数
     */
    public static String formatRestDownloadTime(long time) {
        String restTime = "00:00:00";

        if (time <= 0) {
            restTime = "00:00:00";
        } else {
            long seconds = 0;
            long minutes = 0;
            long hours = 0;

            seconds = time % 60;
            minutes = (time / 60) % 60;
            // Hours are not wrapped at 24, so 90061 seconds gives "25:01:01". The "00" pattern
            // pads to at least two digits.
            hours = time / 3600;

            DecimalFormat df = new DecimalFormat("00");
            restTime = String.format("%s:%s:%s", df.format(hours), df.format(minutes), df.format(seconds));
        }
        return restTime;
    }

    /**
     * Prefixes a zero below 10, so 5 gives "05" and 12 gives "12".
     */
    String leftPadding(short i) {
        if (i < 10) {
            return "0" + String.valueOf(i);
        } else {
            return String.valueOf((i));
        }
    }


    /**
     * Takes a fraction, 0.1234 gives "12.34%" and 1.0 gives "100%".
     */
    public static String formatPercent(float persent) {
        // Uses the default locale's percent format, so symbol placement and separators follow the
        // device locale.
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMaximumFractionDigits(2);
        // Capping integer digits at three drops higher digits, so a fraction of 12.5 (1250%) shows
        // as "250%".
        nf.setMaximumIntegerDigits(3);
        return nf.format(persent);
    }

    /**
     * digits limits the fraction digits, so with digits 1 the value 0.2555 shows as "25.6%".
     */
    public static String formatPercent(float persent,int digits) {
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMaximumFractionDigits(digits);
        nf.setMaximumIntegerDigits(3);
        return nf.format(persent);
    }

    public static String formatPercent(float current, float total) {
        // A zero or negative total returns early, so the division below never uses such a total.
        if(total <= 0){
            return "0%";
        }
        return formatPercent(current/total);
    }

    public static String formatPercent(float current, float total,int digits) {
        if(total <= 0){
            // This early result is always "0.0%", whatever digits is.
            return "0.0%";
        }
        return formatPercent(current/total,digits);
    }

    public static String formatComments(int r) {
        String retString = "";

        if (r < 10000) {
            retString = "" + r;
        } else if (r < 100000000) {
            // Same 万/亿 scaling as formatDownloads(int), but it rounds half up through BigDecimal
            // and always keeps one decimal, so 20000 gives "2.0万" where formatDownloads gives
            // "2万".
            double d = r / 10000.0;
            BigDecimal bd = new BigDecimal(Double.toString(d));
            retString = bd.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString()  + "万";
        } else {
            double d = r / 100000000.0;
            BigDecimal bd = new BigDecimal(Double.toString(d));
            retString = bd.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString()  + "亿";
        }

        return retString;
    }

    public static void copyToClipboard(Context context, String str) {
        // Above API level 11 it stores a plain-text ClipData with an empty label; otherwise it
        // uses the older text ClipboardManager.
        if (Build.VERSION.SDK_INT > 11) {
            ClipboardManager c = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", str);
            c.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager c = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            c.setText(str);
        }
    }


}
