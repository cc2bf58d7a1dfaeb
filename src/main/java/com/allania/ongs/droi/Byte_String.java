/*
 * Formats a byte count as text: plain bytes below 1024, otherwise scaled to the largest power of
 * 1024 with one decimal.
 */
package com.allania.ongs.droi;

public class Byte_String {
	public static String humanReadableByteCount(long bytes) {
		int unit = 1024;
		String ret_val = null;
		if (bytes < unit){
			
			ret_val= bytes + " B";
		}else{
			int exp = (int) (Math.log(bytes) / Math.log(unit));
			String pre = ("KMGTPE").charAt(exp - 1)+"";
			ret_val= String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
		}
		return ret_val;
	}
}
