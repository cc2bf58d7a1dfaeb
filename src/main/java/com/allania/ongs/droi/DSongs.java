/*
 * Holds one queued song: its source URL, file and folder names, a download state, and total and
 * downloaded byte counts.
 */
package com.allania.ongs.droi;

public class DSongs implements Cloneable 
{
	String url;
	String name;
	String MovieName = "";
	boolean isSHPR;
	State state;
	enum State 
	{
		NOT_STARTED, DOWNLOADING, ERROR_IN_DOWNLOAD, CANCEL_DOWNLOAD, COMPLETED; 
	}
    long t_bytes;
	long d_bytes;

	protected Object clone() throws CloneNotSupportedException {
		 return super.clone();
	}
}
