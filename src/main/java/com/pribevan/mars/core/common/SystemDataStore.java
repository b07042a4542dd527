/*
 * Persists serializable objects as files under the external storage directory in
 * pribevan/<projectName>, with each file named after an encoded form of its key. It also keeps an
 * in-process cache of everything written. The project name is the part of MarsDefine.VERSION
 * before its first dot; writeData and readData both refuse to work when no dot is found.
 */
package com.pribevan.mars.core.common;

import android.os.Environment;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.UrlBase64;
import com.pribevan.mars.core.common.utils.UjLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SystemDataStore {

	private static SystemDataStore instance = null;

	public static SystemDataStore getInstance() {
		if (instance == null)
			instance = new SystemDataStore();
		return instance;
	}

	private static String projectName = "";
	/**
	 * Keyed by the encoded key and filled only by writeData, so readData returns values written in
	 * this process without touching the file.
	 */
	private HashMap<String, Object> cache;
	private boolean ready = false;
	/**
	 * Class names that readData lets deserialize; anything else in the stream fails with
	 * InvalidClassException.
	 */
	private static final Set<String> STORED_CLASSES = new HashSet<String>(Arrays.asList(
			SystemData.class.getName(), HashMap.class.getName(), String.class.getName()));

	public SystemDataStore() {
		try {
			cache = new HashMap<String, Object>();

			String version = MarsDefine.VERSION;
			int index = version.indexOf(".");

			if (index == -1) {
				ready = false;
				UjLog.LogErr("MarsDefine.VERSION parse error.", true);
				return;
			}

			// For a version such as "3.2.1", projectName becomes "3".
			projectName = version.substring(0, index);

			ready = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void writeData(String key, Object value) {

		if(!ready)
		{
			UjLog.LogErr("Project name error, not ready.");
			return;
		}
		
		// The raw key is prefixed with the project name, base64-encoded, and stripped of "+", "-",
		// "/", "_" and "=" so it can serve as a file name; readData must apply the same steps to
		// find the file.
		key = projectName + "_" + key;
		key = UrlBase64.toBase64(key.getBytes()).replace("+", "").replace("-", "").replace("/", "").replace("_", "").replace("=", "");
		// The cache is updated before the file write, so the value is visible to readData in this
		// process even if writing fails.
		cache.put(key, value);
		
		for(Map.Entry<String, Object> entry : cache.entrySet())
		{
			UjLog.LogInfo("[Debug] System Data, [key] => " + entry.getKey() + ", [value] => " + entry.getValue());
		}
		
		String folderName = Environment.getExternalStorageDirectory().toString() + File.separator + "pribevan";
		String projectFolderName =  folderName + File.separator + projectName;
		String path = projectFolderName + File.separator + key;
		UjLog.LogInfo("UJ write data, folder path = > " + projectFolderName + ", file path => " + path);

		try {
			File ujFolder = new File(folderName);
			File projectFolder = new File(projectFolderName);
			File outputFile = new File(path);
			// mkdir creates only one level, so the pribevan folder is created before the project
			// folder inside it.
			if (!ujFolder.exists())
				ujFolder.mkdir();
			if(!projectFolder.exists())
			{
				projectFolder.mkdir();
			}
			FileOutputStream fos = new FileOutputStream(outputFile);
			try {
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(value);
				// Closing the object stream also closes fos; the finally block still closes fos
				// when writeObject throws.
				oos.close();
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	public Object readData(String key) {
		
		if(!ready)
		{
			UjLog.LogErr("Project name error, not ready.");
			return null;
		}
		
		key = projectName + "_" + key;
		key = UrlBase64.toBase64(key.getBytes()).replace("+", "").replace("-", "").replace("/", "").replace("_", "").replace("=", "");
		String folderName = Environment.getExternalStorageDirectory().toString() + File.separator + "pribevan";
		String projectFolderName = folderName + File.separator + projectName;
		String path = projectFolderName + File.separator + key;
		UjLog.LogInfo("UJ read data, folder path = > " + projectFolderName + ", file path => " + path);

		// Cache hits return before any file access, so a file changed on disk after a write in
		// this process is not reread.
		if(cache.containsKey(key))
		{
			return cache.get(key);
		}
		
		Object value = null;

		try {
			File objectFile = new File(path);
			
			// A missing file returns null, which SystemSettings treats as no stored data yet.
			if (!objectFile.exists()) {
				UjLog.LogErr("SystemData Read error. path => " + path);
				return null;
			}
			
			FileInputStream fis = new FileInputStream(objectFile);
			try {
				// only what writeData stores: the settings (SystemData, its HashMap of strings) or a string
				ObjectInputStream ois = new ObjectInputStream(fis) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!STORED_CLASSES.contains(desc.getName()))
							throw new InvalidClassException(desc.getName(), "not a stored class");
						return super.resolveClass(desc);
					}
				};
				value = ois.readObject();
				ois.close();
			} finally {
				fis.close();
			}
		} 
		catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// This "-1" marker, distinct from null, is what SystemSettings compares against to
			// detect a file that exists but cannot be opened, such as one blocked by storage
			// permission.
			return "-1";
		} catch (IOException e) {
			// Other read failures, including a rejected class, leave value null.
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}


		return value;
	}
}
