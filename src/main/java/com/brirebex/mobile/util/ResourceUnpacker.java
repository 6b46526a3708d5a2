package com.brirebex.mobile.util;

import android.content.res.AssetManager;

import com.brirebex.mobile.ui.SplashScreenActivity;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The Class ResourceUnpacker.
 *
 */
public class ResourceUnpacker implements Runnable {

	/** The assets. */
	private AssetManager assets;
	
	/** The Constant BUFFER. */
	private static final int BUFFER = 512;
	
	/** The done. */
	private volatile boolean done = true;
	
	/** The forced. */
	private volatile String forced;
	
	/** The splash screen activity. */
	private final SplashScreenActivity splashScreenActivity;

	/** The text. */
	private String text;
	
	/**
	 * Instantiates a new resource unpacker.
	 *
	 * @param assets the assets
	 * @param splashScreenActivity the splash screen activity
	 */
	public ResourceUnpacker(AssetManager assets,SplashScreenActivity splashScreenActivity){
		this.assets = assets;
		this.splashScreenActivity = splashScreenActivity;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Extracts assets/data.zip into the resource directory. done stays false until the last
		// entry has been read or an error has ended the pass, and forceUnpack waits only while it
		// is false.
		done = false;
		SWUtils.resUnpacker = this;
		try {
			File file = SWUtils.getResourceFile("");
			file.mkdirs();
			BufferedInputStream bis = new BufferedInputStream(assets.open("data.zip"));
			ZipInputStream zis = new ZipInputStream(bis);
			byte[] buff = new byte[BUFFER];
			while (true){
				ZipEntry entry = zis.getNextEntry();
				if (entry == null){
					synchronized (this) {
						done = true;
						// Wakes a thread that asked for a file after the last entry was read.
						notifyAll();
					}
					break;
				}
				// When forceUnpack has named a file, the archive is scanned for that entry, starting
				// with the one just read, which is written out. The archive is then reopened, the
				// request cleared and the waiting thread woken.
				if (forced != null){
					synchronized (this) {
						Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
						while (entry != null){
							if (forced.equals(entry.getName())){
								file = SWUtils.getResourceFile(entry.getName());
								file.getParentFile().mkdirs();
								file.createNewFile();
								FileOutputStream fos = new FileOutputStream(file);
								while (true){
									int count = zis.read(buff, 0, BUFFER);
									if (count == -1) break;
									fos.write(buff, 0, count);
								}
								fos.flush();
								fos.close();
								break;
							}
							entry = zis.getNextEntry();
						}
						zis.close();
						bis.close();
						// Reopening starts over from the beginning. Files already on disk with the
						// matching size are not rewritten.
						bis = new BufferedInputStream(assets.open("data.zip"));
						zis = new ZipInputStream(bis);
						zis.getNextEntry();
						Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
						// Wakes the thread blocked in forceUnpack.
						forced = null;
						notifyAll();
					}
				}
				else{
					file = SWUtils.getResourceFile(entry.getName());
					if(entry.isDirectory()) {
						file.mkdirs();
					} else {
						// Extracts only when the file is missing or its size differs from the size
						// the zip records. getSize() is -1 when unknown, so such entries are
						// always rewritten.
						if ((file == null) || (!file.exists()) || (file.length() != entry.getSize())){
							file.createNewFile();
							FileOutputStream fos = new FileOutputStream(file);
							while (true){
								int count = zis.read(buff, 0, BUFFER);
								if (count == -1) break;
								fos.write(buff, 0, count);
							}
							fos.flush();
							fos.close();
						}
					}
				}
			}
			zis.close();
			// After a full pass, the archive length is stored as an 8-byte long in "zipLength". An
			// IOException skips this step.
			file = SWUtils.getResourceFile("zipLength");
			file.createNewFile();
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));
			dos.writeLong(assets.openFd("data.zip").getLength());
			dos.flush();
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Releases a thread waiting in forceUnpack; the files not yet written stay missing.
			synchronized (this) {
				done = true;
				notifyAll();
			}
		}
	}
	
	/**
	 * Force unpack.
	 *
	 * @param filePath the file path
	 */
	public synchronized void forceUnpack(String filePath){
		// Blocks until the worker has written filePath, read the last entry or failed. Returns at
		// once if unpacking is not running; done starts true, so this includes the time before run()
		// begins.
		if (!done){
			forced = filePath;
			try {
				while (forced != null && !done) {
					wait();
				}
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Unpacks all resources on the calling thread, reporting progress to the splash screen.
	 */
	public void unpack() {
		// Same extraction as run(), but on the calling thread, with no forced-file handling.
		try {
			File file = SWUtils.getResourceFile("");
			file.mkdirs();
			SWBufferedInputStream bis = new SWBufferedInputStream(assets.open("data.zip"));
			ZipInputStream zis = new ZipInputStream(bis);
			byte[] buff = new byte[BUFFER];
			float archSize = assets.openFd("data.zip").getLength();
			while (true){
				ZipEntry entry = zis.getNextEntry();
				if (entry == null) break;
				file = SWUtils.getResourceFile(entry.getName());
				if(entry.isDirectory()) {
					file.mkdirs();
				} else {
					if ((file == null) || (!file.exists()) || (file.length() != entry.getSize())){
						file.createNewFile();
						FileOutputStream fos = new FileOutputStream(file);
						while (true){
							int count = zis.read(buff, 0, BUFFER);
							if (count == -1) break;
							fos.write(buff, 0, count);
						}
						fos.flush();
						fos.close();
					}
				}
				// Progress is stream position divided by archive length. For example, 256000 of
				// 1024000 bytes shows "LOADED: 25.0%". The default locale may use a comma as the
				// decimal separator.
				text = String.format("LOADED: %.1f%%",(bis.getPosition()/archSize)*100f);
				if (splashScreenActivity != null) {
					// percentLabel is a view, so it may only be changed on the UI thread.
					splashScreenActivity.runOnUiThread(new Runnable() {
						public void run() {
							splashScreenActivity.percentLabel.setText(ResourceUnpacker.this.text);
						}
					});
				}
				
			}
			zis.close();
			file = SWUtils.getResourceFile("zipLength");
			file.createNewFile();
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));
			dos.writeLong(assets.openFd("data.zip").getLength());
			dos.flush();
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


}
