/*
 * Stores settings as one Java-serialized String-to-String HashMap in a file named "hm" under the
 * "pdhm" storage folder, and stores separate serialized objects under "ofs". Each map operation
 * reloads the whole file, changes the map in memory and writes all of it back, so there is no
 * cache to keep in step. All methods are static synchronized on the class, which keeps these
 * read-modify-write cycles from interleaving within one process. Failures are logged and reported
 * as false, null or an empty map rather than thrown.
 */
package com.soldador.reader.dataio.sdcard;

import com.soldador.support.compat.HashMap;
import com.soldador.support.log.StLog;
import com.soldador.support.sdcard.FileManager;
import com.soldador.support.sdcard.SdStorageScramble;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public class SoldadorHashData {
	
	/**
	 * Key names for entries in the persisted map.
	 */
	public static final String MAGAZINE_UPDATED_TIME = "magazine_updated_time";
	public static final String USER_EMAIL = "user_email";
	public static final String USER_APP_VERSION = "user_app_version";
	public static final String MAGAZINE_BOOKMARK = "magazine_bookmark";


	public static synchronized boolean saveObject(Object object, String filePathName) {	
		boolean success = false;
		// The path for an empty name is passed to mkdirs and must exist before a named object file
		// under it is opened.
		File objectFilePath = getObjectFilePath("");
		if (objectFilePath == null) return false;
		objectFilePath.mkdirs();
		if (objectFilePath.exists() == false) return false;
		ObjectOutputStream ooStream = null;
		try {
			// FileOutputStream replaces any existing file; the object and everything it references
			// must be Serializable, otherwise writeObject throws and false is returned.
			ooStream = new ObjectOutputStream(new FileOutputStream(getObjectFilePath(filePathName)));  
			ooStream.writeObject(object);
			success = true;
		}
		catch (Exception e) {
			StLog.logBasic("PapDataHashMap", "PapDataHashMap object save ERROR: " + e.getMessage());
		}
		finally {
			try {
				if (ooStream != null) {
					ooStream.close();
				}
			} 
			catch (IOException e) {
				//Nothing
			}
		}
		return success;
	}
	
	public static synchronized Object loadObject(String filePathName) {	
		Object object = null;
		File objectFilePath = getObjectFilePath(filePathName);
		// Returns null both when no file exists and when reading or deserialising fails, so
		// callers cannot tell these cases apart.
		if ((objectFilePath == null) || (objectFilePath.exists() == false)) return object;
		ObjectInputStream oiStream = null;
		try {
			oiStream = new ObjectInputStream(new FileInputStream(objectFilePath));			
			object = oiStream.readObject();
		}
		catch (Exception e) {
			StLog.logBasic("PapDataHashMap", "PapDataHashMap object load ERROR: " + e.getMessage());
		}
		finally {
			try {
				if (oiStream != null) {
					oiStream.close();
				}
			} 
			catch (IOException e) {
				//Nothing
			}
		}	
		return object;
	}



	public static synchronized HashMap<String, String> loadHashMap() {
        HashMap<String, String> tkPics = null;
        
        File pdhmFilePath = getFilePath("hm");
        if (pdhmFilePath != null && pdhmFilePath.exists()) {
	        ObjectInputStream oiStream = null;
			try {
				oiStream = new ObjectInputStream(new FileInputStream(pdhmFilePath));			
				Object oiObj = oiStream.readObject();
				// Only the map type is checked, not the key and value types, before this unchecked
				// cast.
				if (oiObj instanceof HashMap<?, ?>) tkPics = (HashMap<String, String>)oiObj;
			}
			catch (Exception e) {
				StLog.logBasic("PapDataHashMap", "PapDataHashMap load ERROR: " + e.getMessage());
			}
			finally {
				try {
					if (oiStream != null) {
						oiStream.close();
					}
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	    // Never returns null: a missing or unreadable file yields an empty map, and a following
	    // put writes back only the new entries.
	    if (tkPics == null) tkPics = new HashMap<>();
        
        return tkPics;
    }
    
    private static synchronized boolean saveHashMap(HashMap<String, String> tkPics) {	
		boolean success = false;
		File pdhmFilePath = getFilePath("");
		if (pdhmFilePath == null) return false;
		pdhmFilePath.mkdirs();
		if (pdhmFilePath.exists() == false) return false;
		ObjectOutputStream ooStream = null;
		try {
			ooStream = new ObjectOutputStream(new FileOutputStream(getFilePath("hm")));  
			ooStream.writeObject(tkPics);
			success = true;
		}
		catch (Exception e) {
			StLog.logBasic("PapDataHashMap", "PapDataHashMap save ERROR: " + e.getMessage());
		}
		finally {
			try {
				if (ooStream != null) {
					ooStream.close();
				}
			} 
			catch (IOException e) {
				//Nothing
			}
		}
		return success;
	}



    public static synchronized String getEntry(String key) {
    	return loadHashMap().get(key);
    }
    /**
     * An entry is copied if its key starts with any of the prefixes; for example, the prefix
     * "magazine_" keeps "magazine_bookmark" and drops "user_email". With no prefixes, the result
     * is empty.
     */
    public static synchronized HashMap<String, String> getEntriesWithKeyPrefixes(String... keyPrefixes) {
    	HashMap<String, String> returnMap = new HashMap<>();
    	HashMap<String, String> hashMap = loadHashMap();
    	for (Map.Entry<String, String> entry : hashMap.entrySet()) {
    		for (String prefix : keyPrefixes) {
        		if (entry.getKey().startsWith(prefix)) returnMap.put(entry.getKey(), entry.getValue());
    		}
    	}
    	return returnMap;
    }
    public static synchronized boolean putEntrys(String... keyValContent) {
    	// Arguments alternate key and value, so ("a","1","b","2") stores a as 1 and b as 2. An
    	// empty or odd-length list returns false without touching the file, and a repeated key
    	// keeps its last value.
    	if ((keyValContent.length == 0) || (keyValContent.length % 2 != 0)) return false;
        HashMap<String, String> tkMag = loadHashMap();
        for (int i = 0; i < keyValContent.length; i+=2) {
        	tkMag.put(keyValContent[i], keyValContent[i+1]);
        }
        return saveHashMap(tkMag);
    }

    public static synchronized boolean removeEntrys(String... keys) {
    	// Absent keys are ignored, but the map is still written back.
    	if (keys.length == 0) return false;
    	HashMap<String, String> hashMap = loadHashMap();
    	for (String key : keys) {
	    	hashMap.remove(key);
    	}
    	return saveHashMap(hashMap);
    }



	public static synchronized void deletePdhmAndOfsFolders() {
		// Deletes both folders, which discards the map and every saved object.
		File pdhmFile = FileManager.getStorageDir("pdhm");
		SdStorageScramble.deleteFileOrDir(pdhmFile);
		File ofsFile = FileManager.getStorageDir("ofs");
		SdStorageScramble.deleteFileOrDir(ofsFile);
	}



	private static synchronized File getFilePath(String filePathName) {
		return FileManager.getStorageFile("pdhm", filePathName, false);
	}
	private static synchronized File getObjectFilePath(String filePathName) {
		return FileManager.getStorageFile("ofs", filePathName, false);
	}
}
