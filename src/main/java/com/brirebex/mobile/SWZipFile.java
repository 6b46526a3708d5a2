/*
 * Reads a zip archive at a path: lists entry names, copies one entry into memory, or extracts one
 * entry, or every entry whose name contains a mask, to files under SWUtils.EXTERNAL_STORAGE_BASE.
 * Listing and the memory copy re-read the file through a ZipInputStream, while extraction looks
 * entries up in the ZipFile opened by the constructor. Each disk target is first checked with
 * isWithin against its base directory, and totalBytesRead counts bytes written since the last
 * public extraction call.
 */
package com.brirebex.mobile;

import com.brirebex.mobile.util.SWUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class SWZipFile {
	
	private final int SW_ZIP_BUFFER_SIZE = 1024;
	private String fileName;
	private int mode;
	/**
	 * Left null when the constructor's open fails, since that IOException is only printed;
	 * internalDeflateFile then fails inside its try and returns false.
	 */
	ZipFile zipFile;
	private ZipInputStream zipInputStream;
	private ZipOutputStream zipOutputStream;
	private long totalBytesInFiles;
	private long totalBytesRead;
	
	public SWZipFile(String _fileName, int _mode) {
		super();

		fileName = _fileName;
		mode = _mode;
		
        try {
			zipFile = new ZipFile(_fileName);
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Names come in stream order, duplicates included; an empty archive gives an empty list and
	 * any exception gives null, which deflateToDiskUsingMask treats as failure.
	 */
	public List<String> listFileInZip() {
        List<String> listFiles = new ArrayList<String>();
		try {

            FileInputStream fis = new FileInputStream(new File(fileName));
            zipInputStream = new ZipInputStream(fis);

            while (true) {
                ZipEntry anEntry = zipInputStream.getNextEntry();
				if (anEntry == null)
					break;
				listFiles.add(anEntry.getName());
			}

            fis.close();
            zipInputStream.close();
		} catch (Exception e) {
			
			listFiles = null;
		}

        return listFiles;
	}
	
	/**
	 * Copies the entry whose name equals aName exactly; if several match, each starts a new
	 * buffer, so the last one wins. Returns null when nothing matches or an exception comes before
	 * a match.
	 */
	public ByteArrayOutputStream deflateToMemoryFile(String aName, Throwable outError) {

        ByteArrayOutputStream byteOutputStream = null;

        byte[] buff = new byte[SW_ZIP_BUFFER_SIZE];
		
        try {
            FileInputStream fis = new FileInputStream(new File(fileName));
            zipInputStream = new ZipInputStream(fis);

            while (true) {
                ZipEntry anEntry = zipInputStream.getNextEntry();

                if (anEntry == null)
					break;
				if (anEntry.getName().equals(aName)) {
					byteOutputStream = new ByteArrayOutputStream();
                    int count;
					
					// -1 marks the end of the current entry only, so the outer loop then moves on
					// to the next entry.
					while ((count = zipInputStream.read(buff, 0, SW_ZIP_BUFFER_SIZE)) != -1) {
						byteOutputStream.write(buff, 0, count);
					}
				}
		 }			
		}
		catch(Exception ex) {

		}
        return byteOutputStream;
	}
	
	/**
	 * fileName here is the entry name, shadowing the archive path field; the output path is toPath
	 * joined with it.
	 */
	public boolean deflateToDiskFile(String fileName, String toPath, boolean overWrite, Throwable outError) {

        boolean success = false;

        String rootedToPath = SWUtils.appendingPathComponent(toPath, fileName);
        File fm = new File(SWUtils.EXTERNAL_STORAGE_BASE, rootedToPath);

        // With base /sd/out, entry ../x resolves to /sd/x, which is neither the base nor under
        // /sd/out/, so it is refused before anything is written.
        if (!isWithin(new File(SWUtils.EXTERNAL_STORAGE_BASE, toPath == null ? "" : toPath), fm)) {

            if (outError != null)
                outError = new Exception();

            return success;
        }

        // An existing directory is refused unless overWrite is set, and File.delete fails on a
        // non-empty one; an existing regular file is instead truncated later when opened for
        // writing.
        boolean directoryExistsAtPath = fm.exists() && fm.isDirectory();

        if (directoryExistsAtPath) {

            if (!overWrite) {

                if (outError != null)
                    outError = new Exception();

				return success;
			}
            else {
                if (!fm.delete()) {

                    if (outError != null)
                        outError = new Exception();

					return success;
                }
            }
        }

        totalBytesRead = 0;

        success = internalDeflateFile(fileName, rootedToPath, outError);
		
		return success;
	}
	
	/**
	 * Canonical paths resolve .. segments and links; appending the separator keeps /sd/outside
	 * from matching /sd/out. A path that cannot be resolved counts as outside.
	 */
	private static boolean isWithin(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Uses the first entry named exactly fileName and streams it in chunks, adding each to
	 * totalBytesRead. Any exception gives false, for example createNewFile throwing when the
	 * parent folder is missing.
	 */
	private boolean internalDeflateFile(String fileName, String rootedToPath, Throwable outError) {

        ZipEntry anEntry = null;

        boolean entryFound = false;

        try {
            Enumeration<? extends ZipEntry> e = zipFile.entries();

            while(e.hasMoreElements()) {
				anEntry = e.nextElement();
				if (anEntry.getName().equals(fileName)) {
					entryFound = true;
					break;
				}
			}
        } catch (Exception ex) {
            return false;
        }
		
		if (!entryFound || anEntry == null)
			return false;
		
		try {
            File fm = new File(SWUtils.EXTERNAL_STORAGE_BASE, rootedToPath);
            fm.createNewFile();

            if (!fm.exists())
                return false;

            FileOutputStream fos = new FileOutputStream(fm);
            byte[] buff = new byte[SW_ZIP_BUFFER_SIZE];
            InputStream anInputStream = zipFile.getInputStream(anEntry);
            int bytesRead;

            while ((bytesRead = anInputStream.read(buff)) >= 0) {
                totalBytesRead += bytesRead;
                fos.write(buff, 0, bytesRead);
			}

			anInputStream.close();
			fos.flush();
			fos.close();
		}
		catch(Exception ex) {
			return false;
		}
        return true;
		
	}
	
	/**
	 * mask is a plain substring test, so an empty mask selects every entry. Entries go in archive
	 * order and the first failure returns false, keeping files already written; a file in a
	 * subfolder needs that folder to exist or to come earlier as a directory entry.
	 */
	public boolean deflateToDiskUsingMask(String mask, String fromPath, boolean overWrite, Throwable outError) {

        boolean status = true;
		
		// list files matching mask
        List<String> listFiles = listFileInZip();

        if (listFiles != null) {
			// List files in archive  
            List<String> listMatchingFiles = new ArrayList<String>();

            totalBytesInFiles = 0;

            for (String aFile : listFiles) {

                if (aFile.contains(mask))
                    listMatchingFiles.add(aFile);
            }
			
			// iterate over array of files
            totalBytesRead = 0;

            String fileInZip;
            String strPath;
            Iterator<String> iterator = listMatchingFiles.iterator();
            File baseDir = new File(SWUtils.EXTERNAL_STORAGE_BASE, fromPath == null ? "" : fromPath);

            while(iterator.hasNext()) {
                fileInZip = iterator.next();

                // Normalised slashes let a trailing slash mark directory entries; the raw name
                // still goes to internalDeflateFile because lookups use the stored entry name.
                strPath = fileInZip.replace("\\", "/");
				
                boolean aIsDirectory = strPath.endsWith("/");

                String rootedToPath = SWUtils.appendingPathComponent(fromPath, strPath);
                File fm = new File(SWUtils.EXTERNAL_STORAGE_BASE, rootedToPath);

                if (!isWithin(baseDir, fm)) {

                    if (outError != null)
                        outError = new Exception();

                    return false;
                }

                boolean directoryExistsAtPath = fm.exists() && fm.isDirectory();

                if (directoryExistsAtPath) {

                    if (!overWrite) {

                        if (outError != null)
                            outError = new Exception();
						
						return false;
					}
                    else {
                        // Reached only when fm is a directory, so this test keeps an existing
                        // directory rather than deleting it.
                        if (!fm.isDirectory() && !fm.delete()) {
                            new Exception();
							return false;
						}
					}
				}
				
				if (aIsDirectory && !directoryExistsAtPath) {
					if (!fm.mkdirs()){
						new Exception();
						return false;
					}		
				}
				else {
					status = internalDeflateFile(fileInZip, rootedToPath, null);
					if (!status)
						return status;
				}
			}
		}
		else {
			
			if (outError != null)
                outError = new Exception();
			
			return false;
		}
		
		return status;
	}
	
	/**
	 * Runs the mask extraction on a new instance for zipFileName; this instance's archive and
	 * counters are untouched.
	 */
	public boolean deflateToDiskZip(String zipFileName, String compressMask,  String toPath, boolean overWrite, Throwable outError) {

        boolean status = true;

        SWZipFile aZipFile = new SWZipFile(zipFileName, ZipFile.OPEN_READ);

        if (aZipFile == null) {

            if (outError != null)
                outError = new Exception();
			
			status = false;
		}
		else {
            status = aZipFile.deflateToDiskUsingMask(compressMask, toPath, overWrite, outError);
		}
		
		return status;
	}
}
