/*
 * Binds each entry of the shared download list `Download_TAB.Down_List` to a row with a name, a
 * status text and a progress bar. `getCount` and `getItem` read that static list directly, so the
 * adapter keeps no copy and shows whatever the list holds when the list view asks. `getView`
 * reuses rows through `ViewHolder` tags. Entries flagged `isSHPR` show a final status, and the
 * rest show a percentage and sizes. The constructor resets `animation_loaded` and stores the
 * context in a static field.
 */
package com.allania.ongs.droi;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;

public class Downloads_BaseAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	static int anim = 300;
	static boolean animation_loaded = false;

	 static Context context;

	Bitmap b = null;


	public Downloads_BaseAdapter(Context c) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(c);
		animation_loaded = false;
		context = c;
	}

	@Override
	public int getCount() {
		return Download_TAB.Down_List.size();
	}

	@Override
	public Object getItem(int position) {
		return Download_TAB.Down_List.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so ids shift whenever entries are added to or removed
		// from the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflating and looking up child views happen only for new rows; recycled rows get their
		// holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.custom_row_downloads, null);


			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.status_text_1);
			holder.no_byte = (TextView) convertView.findViewById(R.id.status_text);
			holder.pb = (ProgressBar) convertView.findViewById(R.id.prog_progress);
			
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}


			// Entries flagged `isSHPR` get a final status only, with the progress bar hidden for
			// the COMPLETED and ERROR_IN_DOWNLOAD states.
			if(Download_TAB.Down_List.get(position).isSHPR)
			{
				
					if(Download_TAB.Down_List.get(position).state == DSongs.State.COMPLETED)
					{
						
				    	 holder.pb.setVisibility(View.GONE);
				    	  
				    	 holder.no_byte.setText("Completed");
					     holder.name.setText(Download_TAB.Down_List.get(position).name);
					      
                    }
					if(Download_TAB.Down_List.get(position).state == DSongs.State.ERROR_IN_DOWNLOAD)
					{
						
				    	 holder.pb.setVisibility(View.GONE);
				    	  
				    	 holder.no_byte.setText("Download ERROR");
					     holder.name.setText(Download_TAB.Down_List.get(position).name);
					      
                  }
			}else
			{
				 holder.name.setText(Download_TAB.Down_List.get(position).name);
				 int per = 0;
				 // The zero check avoids dividing by zero before the total size is known; for
				 // example, `d_bytes` 512 and `t_bytes` 2048 give 51200/2048 = 25 percent.
				 if(Download_TAB.Down_List.get(position).t_bytes!=0)
				  per =(int) ((Download_TAB.Down_List.get(position).d_bytes*100)/Download_TAB.Down_List.get(position).t_bytes);
				 holder.pb.setVisibility(View.VISIBLE);
				 holder.pb.setProgress(per);
				 
			        	   // Sizes become megabytes by dividing twice by 1024, so 3145728 bytes
			        	   // gives 3.0.
			        	   float tot_mb = (float)Download_TAB.Down_List.get(position).t_bytes/1024/1024;
			        	   float down_mb = (float)Download_TAB.Down_List.get(position).d_bytes/1024/1024;
			        	   
			        	   DecimalFormat df = new DecimalFormat();
			        	   df.setMaximumFractionDigits(2);
			        	   String mb;
			        	   // When the megabyte total is zero the text falls back to kilobyte
			        	   // units; otherwise 1.5 of 3 MB shows as "50%  -  1.5/3 MB".
			        	   if(tot_mb==0)
			        	   {
			        		    tot_mb = Download_TAB.Down_List.get(position).t_bytes/1024;
			        		    down_mb = Download_TAB.Down_List.get(position).d_bytes/1024;
			        		    
			        		   mb = df.format(down_mb)+"/"+df.format(tot_mb)+" KB";
			        	   }
			        	   else
			        		   mb = df.format(down_mb)+"/"+df.format(tot_mb)+" MB";
			        	   // Entries that have not started show "Queued ..." in place of the
			        	   // numbers, although the progress bar is still made visible at the
			        	   // computed percentage.
			        	   if(Download_TAB.Down_List.get(position).state == DSongs.State.NOT_STARTED)
			        	   {
			        		   holder.no_byte.setText("Queued ..."); 
			        	   }
			        	   else
			        		   holder.no_byte.setText(per + "%  -  "+mb);
				 
			}

		return convertView;
		
	}

	/**
	 * Caches the three child views of a row so that `findViewById` runs once per inflated row
	 * rather than on every bind.
	 */
	static class ViewHolder {
		TextView name;
		TextView no_byte;
		ProgressBar pb;
	}
}
