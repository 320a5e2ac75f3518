/*
 * Creates a file, optionally with its missing parent directories, and returns it whether or not it
 * was newly made.
 */
package com.minodor.utils;

import java.io.File;
import java.io.IOException;

public class FileUtil {

	/**
	 * 创建文件，已存在的文件保持不变（断点续传依赖其中已下载的内容）
	 * 
	 * @param createParentDirs 为true时先创建缺少的上级目录
	 */
	public static File createFile(String path, boolean createParentDirs) throws IOException {
		File file = new File(path);
		if (createParentDirs) {
			file.getParentFile().mkdirs();
		}
		file.createNewFile();
		return file;
	}
}
