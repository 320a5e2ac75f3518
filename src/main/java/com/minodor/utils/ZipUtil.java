/*
 * Packs a file or directory tree into one zip archive, and extracts an archive into an existing
 * directory. doZip recurses through the tree, naming each entry by its path relative to the
 * source's parent directory. The archive's top entry is therefore the source's own name. Errors
 * are printed rather than thrown.
 */
package com.minodor.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	/**
	 * 压缩文件
	 */
	public static void zip(File srcFile, File destZipFile) {

		System.out.println(srcFile.getAbsolutePath());

		try (ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destZipFile)))) {

			// For the source /a/b/data the parent "/a/b" has length 4, so the entries become
			// "data" and "data/x.txt".
			int baseIdx = srcFile.getAbsoluteFile().getParent().length();

			doZip(srcFile.getAbsoluteFile(), baseIdx, zipOut);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}

		System.out.println("zip over");

	}

	/**
	 * 压缩文件
	 * 
	 * @param baseIdx
	 *            源文件路径的基路径的length，这个用来生成基于根目录的路径名称。
	 */
	private static void doZip(File srcFile, int baseIdx, ZipOutputStream zipOut) throws IOException {

		// The +1 skips the separator that follows the base path.
		String name = srcFile.toString().substring(baseIdx + 1);

		if (!srcFile.isDirectory()) {

			System.out.println(name);

			try (FileInputStream fileIn = new FileInputStream(srcFile)) {

				zipOut.putNextEntry(new ZipEntry(name));

				byte[] buffer = new byte[1024];
				int readlen = 0;

				// Copies in chunks of 1024 bytes until read returns -1 at end of file.
				while ((readlen = fileIn.read(buffer)) > 0) {

					zipOut.write(buffer, 0, readlen);
				}
			}

			zipOut.closeEntry();
		} else {
			File[] subFiles = srcFile.listFiles();

			// An empty directory still gets an entry whose name ends in the separator, so it
			// exists again after extraction.
			if (subFiles.length == 0) {

				System.out.println(name);
				zipOut.putNextEntry(new ZipEntry(name + File.separator));
				zipOut.closeEntry();
				return;
			}

			int len = subFiles.length;

			// Entries are written in listFiles order, which is not sorted.
			for (int i = 0; i < len; i++) {
				doZip(subFiles[i], baseIdx, zipOut);
			}

		}

	}
	
	
	/**
	 * 解压文件到指定目录
	 */
	public static void unzip(File zipFile,File destFile){
		
		byte[] buffer = new byte[1024];
		
		// The destination must already exist as a directory; otherwise the archive is never
		// opened.
		if(!destFile.isDirectory()){
			System.out.println("can only unzip to a directory!");
			return;
		}
		
		try (ZipFile zipf = new ZipFile(zipFile)) {
			Enumeration<?> enumFiles = zipf.entries();
			// The trailing separator makes the prefix check exact, so "/out" does not accept
			// "/outside/x". Canonical paths resolve "..", so an entry like "../x" is skipped.
			String destPath = destFile.getCanonicalPath() + File.separator;
			
			while(enumFiles.hasMoreElements()){
				ZipEntry entry = (ZipEntry) enumFiles.nextElement();
				
				System.out.println(entry.getName());
				
				File entryFile = new File(destFile,entry.getName());
				
				// skip entries that would land outside the target directory
				if(!entryFile.getCanonicalPath().startsWith(destPath)){
					continue;
				}
				
				if(entry.isDirectory()){
					entryFile.mkdirs();
					continue;
				}
				
				File parent = entryFile.getParentFile();
				
				// Creates missing parent directories for file entries whose directory entry is
				// absent or comes later.
				if(!parent.exists()){
					parent.mkdirs();
				}	
				
				// An existing file at the target path is overwritten.
				try (InputStream in = zipf.getInputStream(entry);
						OutputStream out = new FileOutputStream(entryFile)) {
					
					int readlen = 0;
					
					while ( (readlen = in.read(buffer) )> 0) {
						
						out.write(buffer,0,readlen);
						
					}
					out.flush();
				}
			}
			
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		System.out.println("unzip over");

		
	}
	
	
	
	

	public static void main(String[] args) {
		
		String srcF = "F:\\Downloads\\jdownloader";
		String zipF = "F:\\juwlandroid1.1.2_130218.apk";
		
		String srcF1 = srcF + "1";
		
		File unzip = new File("F:\\ju");
		if(!unzip.exists()){
			unzip.mkdirs();
		}

		unzip(new File(zipF),unzip);
	}

}
