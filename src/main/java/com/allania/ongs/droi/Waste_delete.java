/*
 * Supplies gethid's URL resolution: mytest takes a watch URL and getVideoUri maps a Text.DD to a
 * stream URI; as shown, mytest does nothing and getVideoUri returns null.
 */
package com.allania.ongs.droi;

public class Waste_delete 
{
	/**
	 * Separate type from Text.DD despite matching fields; getVideoUri accepts only Text.DD.
	 */
	static class DD
	{
		int quality;
		String name;
		State state;
		String id,ext;
		long d_bytes, tot_bytes;
		boolean trying_Resume = false,isSHPR;
		int pos;
		String url;
		enum State { NOT_STARTED, PAUSED, DOWNLOADING, ERROR_IN_DOWNLOAD, CANCEL_DOWNLOAD,COMPLETED  };
	}
	public String getVideoUri(Text.DD dd) 
	{
		return null;
	}

	public void mytest(String url) 
	{
		
	}
	
	/**
	 * gethid casts this to an ArrayList and indexes it by quality.
	 */
	public Object lFormats;
}
