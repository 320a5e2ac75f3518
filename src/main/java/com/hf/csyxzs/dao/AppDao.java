/*
 * Singleton that wraps an ORMLite Dao for App rows, which holds the download records. init must
 * run with a Context before any other call, because every query goes through the dao field it
 * sets. Every method catches SQLException, prints it and returns a fallback instead of throwing:
 * null for lookups, false for existence checks and an empty list for getAllDownload.
 */
package com.hf.csyxzs.dao;

import android.content.Context;

import com.hf.csyxzs.bean.App;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppDao {
	private static AppDao appDao;
	
	
	private Dao<App, Integer> dao;
	private Context context;
	
	/**
	 * Creates the instance lazily on the first call and returns that same object on every later
	 * call.
	 */
	public static AppDao getInstance() {
		if (appDao == null) {
			appDao = new AppDao();
		}
		return appDao;
	}
	
	private AppDao() {
		
		
	}
	
	/**
	 * Gets the App dao from the OpenHelperManager-managed DatabaseHelper; if getAppDao throws, the
	 * dao field keeps its previous value, which is null before the first successful init.
	 */
	public void init(Context context){
		this.context = context;
		try {
			 this.dao = OpenHelperManager.getHelper(context, DatabaseHelper.class).getAppDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	public void createOrUpdate(App app){
		try {
			dao.createOrUpdate(app);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	public App get(int id){
		App app = null;
		try {
			app= dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return app;
	}
	
	/**
	 * Counts rows whose id column equals id and reports whether any exist; a failed query also
	 * yields false.
	 */
	public Boolean isExist(int id){
		Boolean result = false;
		try {
			Where<App, Integer> where = dao.queryBuilder().where();
			where.eq("id", id);
			result = where.countOf() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public Boolean isExist(String packageName){
		Boolean result = false;
		try {
			Where<App, Integer> where = dao.queryBuilder().where();
			where.eq("packageName", packageName);
			result = where.countOf() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns the first row whose packageName matches, or null when none match or the query fails.
	 */
	public App get(String packageName){
		App app = null;
		try {
			Where<App, Integer> where = dao.queryBuilder().where();
			where.eq("packageName", packageName);
			app = where.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return app;
	}
	
	/**
	 * Returns the first row with a matching fileUrl, or null when none match or the query fails.
	 */
	public App getByFileUrl(String fileUrl){
		App app = null;
		try {
			Where<App, Integer> where = dao.queryBuilder().where();
			where.eq("fileUrl", fileUrl);
			app = where.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return app;
	}
	
	public void update(App app){
		try {
			dao.update(app);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void delete(int id){
		try {
			dao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Unfinished rows get state 3 only on the returned objects; nothing is written back to the
	 * database here. A failed query returns an empty list, never null.
	 */
	public List<App> getAllDownload(){
		List<App> list;
		try {
			list = dao.queryForAll();
			for (App t : list) {
				if (!t.isFinished()) {
					t.setState(3);// 未完成的任务置为暂停
				}
			}
		} catch (SQLException e) {
			list = new ArrayList<App>();
			e.printStackTrace();
		}
		return list;
	}
}
