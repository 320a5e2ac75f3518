/*
 * Holds one static Context that setApplicationContext stores and getApplicationContext returns; it
 * stays null until something sets it.
 */
package com.hf.csyxzs.download;

import android.content.Context;

public class AndroidFactory {
    
    /**
     * 如果不是传的Application的context，则不应该使用此类
     */
	private static Context context = null;
    
    
    public static Context getApplicationContext() {
        return context;
    }
    
    /**
     * 设置context
     * @param c
     */
    public static void setApplicationContext(Context c){
    	context = c; 
    }
    

}
