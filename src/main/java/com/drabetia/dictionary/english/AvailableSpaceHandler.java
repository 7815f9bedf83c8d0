/*
 * Reports free space on the app's external storage and on the /data partition, either as bytes, as
 * a block count, or as bytes divided down by 1024-based KB, MB or GB units. Each query catches any
 * exception from the StatFs lookup, logs it through SharedClass.appendLog and returns -1. The unit
 * helpers divide that result, so a failure shows up as 0 (for example, -1 / 1024 is 0 in integer
 * division).
 */
package com.drabetia.dictionary.english;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class AvailableSpaceHandler {
	
	public static final long SIZE_KB = 1024;
	/**
	 * Binary units: SIZE_MB is 1,048,576 and SIZE_GB is 1,073,741,824.
	 */
	public static final long SIZE_MB = SIZE_KB * SIZE_KB;
	public static final long SIZE_GB = SIZE_MB * SIZE_KB;

	public static long getExternalAvailableSpaceInBytes(Context c) {
		long availableSpace = -1L;
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// On SDK 8 and above, the first StatFs for the external storage root is replaced by
			// one for the app's own external files directory; if that directory is null, the
			// resulting exception is caught and -1 is returned.
			if(Build.VERSION.SDK_INT >= 8)
			{
				stat = new StatFs(c.getExternalFilesDir(null).getPath());
			}
			
			// Both factors are cast to long before multiplying, because the product can exceed int
			// range: 1,000,000 blocks of 4096 bytes is 4,096,000,000.
			availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
			
		} catch(Exception e){
			SharedClass.appendLog(e);
		}
		return availableSpace;
		
	}

	public static long getExternalAvailableSpaceInKB(Context c) {
		return getExternalAvailableSpaceInBytes(c) / SIZE_KB;
	}

	public static long getExternalAvailableSpaceInMB(Context c) {
		return getExternalAvailableSpaceInBytes(c) / SIZE_MB;
	}

	public static long getExternalAvailableSpaceInGB(Context c) {
		return getExternalAvailableSpaceInBytes(c) / SIZE_GB;
	}
	
	public static long getExternalStorageAvailableBlocks(Context c) {
		long availableSpace = -1L;
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			if(Build.VERSION.SDK_INT >= 8)
			{
				stat = new StatFs(c.getExternalFilesDir(null).getPath());
			}
			
			// Returns blocks, not bytes; multiply by the block size to get bytes.
			availableSpace = stat.getAvailableBlocks();
			
		} catch(Exception e){
			SharedClass.appendLog(e);
		}
		return availableSpace;
		
	}

	public static long getInternalAvailableSpaceInBytes() {
		long availableSpace = -1L;
		try {
			// Internal space is always measured on the fixed /data path.
			StatFs stat = new StatFs("/data");
			availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
		} catch(Exception e){
			SharedClass.appendLog(e);
		}
		return availableSpace;
		
	}

	public static long getInternalAvailableSpaceInKB() {
		return getInternalAvailableSpaceInBytes() / SIZE_KB;
	}

	public static long getInternalAvailableSpaceInMB() {
		return getInternalAvailableSpaceInBytes() / SIZE_MB;
	}

	public static long getInternalAvailableSpaceInGB() {
		return getInternalAvailableSpaceInBytes() / SIZE_GB;
	}
	
	public static long getInternalStorageAvailableBlocks() {
		long availableSpace = -1L;
		try {
			StatFs stat = new StatFs("/data");
			availableSpace = stat.getAvailableBlocks();
			
		} catch(Exception e){
			SharedClass.appendLog(e);
		}
		return availableSpace;
		
	}
	
    /**
     * Truncates any byte count to whole MB, so 5,242,880 gives 5 and 1,048,575 gives 0.
     */
    public static long getInMB(long unit) {
        return unit / SIZE_MB;
    }
}
