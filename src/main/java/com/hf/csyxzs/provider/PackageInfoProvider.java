/*
 * Caches the installed non-system packages by package name so install and update checks need no
 * package-manager query. init stores the context and fills the map once; loadPackages can be
 * called again later to refresh it, and the query methods read only the cached map. getPkgSize
 * reaches the platform's package-size query through reflection and hands the result to a
 * caller-supplied listener.
 */
package com.hf.csyxzs.provider;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PackageInfoProvider {

    /**
     * Keyed by packageName; a concurrent map so readers can use it while loadPackages rebuilds it.
     */
    private ConcurrentHashMap<String, PackageInfo> packages = new ConcurrentHashMap<String, PackageInfo>();
    private Context context;

    public static PackageInfoProvider getInstance() {
        if (instance == null)
            instance = new PackageInfoProvider();
        return instance;
    }

    private static PackageInfoProvider instance;

    private PackageInfoProvider() {
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // A non-null context marks the provider as initialised, so later init calls neither
        // replace the context nor reload.
        if (this.context == null) {
            this.context = context;
          loadPackages();
        }
    }

    /**
     * 加载已经安装的应用
     */
    public synchronized void loadPackages(){
        List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(0);
        // Cleared first so apps uninstalled since the last load drop out on a reload.
        packages.clear();
        // 非系统应用添加到集合中
        for (PackageInfo pi :infos){
            // FLAG_SYSTEM is a single bit, so the AND gives either zero or the flag; only zero
            // keeps the app, and flags with that bit set are skipped.
            if(( pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                packages.put(pi.packageName, pi);
            }
        }

    }

    public boolean isInstall(String packageName) {
        // Null or empty names are reported as not installed without touching the map.
        return TextUtils.isEmpty(packageName) ? false : packages
                .containsKey(packageName);
    }

    public PackageInfo get(String packName) {
        return packages.get(packName);
    }

    public List<PackageInfo> getPackages() {
        // Returns a copy, so callers can change the list without affecting the cache.
        return new ArrayList<PackageInfo>(packages.values());
    }

    public boolean isNeedUpdate(String packageName, int versionCode){
        PackageInfo pi = packages.get(packageName);
        if (pi != null) {
            // Update needed only when the offered code is strictly higher: installed 5 and offered
            // 6 gives true, offered 5 gives false; an app missing from the cache also gives false.
            return versionCode > pi.versionCode;
        }
        return false;
    }
    /**
     * 获取某个包的大小
     */
    public void getPkgSize(String pkgName, final onGetStatsListener listener) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // getPackageSizeInfo is looked up by name and invoked reflectively; if the platform lacks
        // it, NoSuchMethodException reaches the caller.
        final Method method = PackageManager.class.getMethod(
                "getPackageSizeInfo", String.class, IPackageStatsObserver.class);

        method.invoke(context.getPackageManager(), pkgName,
                new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                            throws RemoteException {

                        listener.onComplete(pStats, succeeded);
                    }
                });
    }

    public interface onGetStatsListener {
        public void onComplete(PackageStats pStats, boolean succeeded);
    }


}
