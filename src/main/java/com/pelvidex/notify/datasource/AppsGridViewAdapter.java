/*
 * Grid adapter that shows one cell per Apps entry, with label, icon and checkbox, and saves
 * checkbox changes. Checking a box inserts a row for the package through AppsDataSource;
 * unchecking deletes that package's rows. Icons come from the shared DrawableLruCache. On a cache
 * miss, a DrawableWorkerTask loads the icon off the UI thread, caches it, and sets it only if the
 * image view's tag still holds the same key. Unchecked cells are dimmed to 30% opacity and checked
 * cells are fully opaque.
 */
package com.pelvidex.notify.datasource;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvidex.notify.DrawableLruCache;
import com.pelvidex.notify.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The AppsGridViewAdapter is used to implement GridView which display application icon with checkbox.
 * 
 *
 */
public class AppsGridViewAdapter extends BaseAdapter {
	
	public static String CLS = "AppsGridViewAdapter";
	
	 private final List<Apps> list;
	 private Activity context;
	 
	 private AppsDataSource datasource;
	
	 public AppsGridViewAdapter(Activity context, List<Apps> list) {
		super();
		this.context = context;
		this.list = list;
	}
	 
	 // ViewHolder keeps the item views; the checkbox tag holds the Apps item of the current position
	 static class ViewHolder {
		    protected TextView textApplicationLabel;
		    protected ImageView imageApplicationIcon;
		    protected CheckBox checkboxNotify;
		    protected String packageName;
	}
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = null;

		try {

			final ViewHolder holder;

			if (convertView == null) {

				view = View.inflate(context, R.layout.gridview_apps, null);
				holder = new ViewHolder();
				holder.textApplicationLabel = (TextView) view
						.findViewById(R.id.nt_apps_text);
				holder.imageApplicationIcon = (ImageView) view
						.findViewById(R.id.nt_apps_icon);
				holder.checkboxNotify = (CheckBox) view
						.findViewById(R.id.nt_apps_check);
				view.setTag(holder);
				// The checkbox tag is set on every bind because recycled cells move between
				// positions; the checked listener reads the Apps item from this tag.
				holder.checkboxNotify.setTag(list.get(position));

			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
				holder.checkboxNotify.setTag(list.get(position));

			}
			
			holder.textApplicationLabel.setText(list.get(position).getApplicationLabel());
			
			// Icons are cached under the icon id string. On a miss, a background task loads the
			// icon and caches it; the view is cleared and tagged so only this row's icon lands in it.
			holder.imageApplicationIcon.setTag(list.get(position).getApplicationIconId());
			Drawable d = DrawableLruCache.init().getDrawableFromMemCache(list.get(position).getApplicationIconId());
			if (d == null){
				holder.imageApplicationIcon.setImageDrawable(null);
				new DrawableWorkerTask(holder.imageApplicationIcon).execute(list.get(position).getApplicationIconId());
			}
			else{
				holder.imageApplicationIcon.setImageDrawable(d);
			}
            
            // A tap on the icon flips the checkbox, which runs the checked listener below just
            // like a direct tap.
            holder.imageApplicationIcon.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					
					if(holder.checkboxNotify.isChecked()){
						holder.checkboxNotify.setChecked(false);
					}
					else{
						holder.checkboxNotify.setChecked(true);
					}
					
				}
			});

			// The package name is stored per bind so the listener acts on the row currently shown,
			// not the one this view was first inflated for.
			holder.packageName = list.get(position).getPackageName();

			// The old listener is detached first. Restoring the stored state on a recycled view
			// would otherwise fire it and insert or delete a row.
			holder.checkboxNotify.setOnCheckedChangeListener(null);
			holder.checkboxNotify.setChecked(list.get(position).getIsDisplayNotification());
			
			if(holder.checkboxNotify.isChecked()){
				holder.imageApplicationIcon.setAlpha(1f);
				holder.textApplicationLabel.setAlpha(1f);
			}
			else{
				holder.imageApplicationIcon.setAlpha(.3f);
				holder.textApplicationLabel.setAlpha(.3f);
			}
			
			holder.checkboxNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					try {
						
						// Updating the in-memory item keeps the checkbox correct when the cell is
						// later rebound from the list.
						Apps element = (Apps) holder.checkboxNotify.getTag();
						element.setIsDisplayNotification(buttonView.isChecked());
						
						// A fresh data source is opened for each change and closed in the finally
						// block.
						datasource = new AppsDataSource(context);
						datasource.open();
						
						if (buttonView.isChecked()) {
							
							holder.imageApplicationIcon.setAlpha(1f);
							holder.textApplicationLabel.setAlpha(1f);
							// At this point isChecked() is true, so the stored display value is
							// true and the row matches getDisplayModels' filter.
							datasource.createModel(holder.packageName, holder.checkboxNotify.isChecked());
							
						} else {
							holder.imageApplicationIcon.setAlpha(.3f);
							holder.textApplicationLabel.setAlpha(.3f);
							datasource.deleteModel(holder.packageName);
						}
						
					} catch (Exception ex) {
							Log.e("com.pelvidex.notify", CLS + " - " + "onCheckedChanged " + "(Exception)" + " : " + ex.toString());
					}

					finally {
						datasource.close();
						
					}
				}
			});
			
		} catch (Exception ex) {
			Log.e("com.pelvidex.notify", CLS + " - " + "getView " + "(Exception)" + " : " + ex.toString());
		}
		
		return view;
	}

	private class DrawableWorkerTask extends AsyncTask<String, Void, Drawable> {
		/**
		 * This CLS hides the adapter's own CLS inside the task's log lines.
		 */
		public static final String CLS = "BitmapWorkerTask";
		private final WeakReference<ImageView> imageViewReference;
		private String packageName;

		public DrawableWorkerTask(ImageView imageView) {
			// Use a WeakReference to ensure the ImageView can be garbage collected
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		// Load the application icon in background and cache it.
		@Override
		protected Drawable doInBackground(String... params) {
			Drawable drawable = null;
			// The key is kept for the tag check in onPostExecute.
			packageName = params[0];
			try{
				// The string passed to execute is used as a package name. An unknown name throws,
				// which is logged, and the task returns null, so nothing is cached or set.
				drawable = context.getPackageManager().getApplicationIcon(params[0]);
				DrawableLruCache.init().addDrawableToMemoryCache(params[0], drawable);
			}
			catch (Exception ex){
				Log.e("com.pelvidex.notify", CLS + " - " + "doInBackground " + "(Exception)" + " : " + ex.toString());
			}
			return drawable;
		}

		// Once complete, see if ImageView is still around and set the drawable.
		@Override
		protected void onPostExecute(Drawable drawable) {
			super.onPostExecute(drawable);
			try{
				if (imageViewReference != null && drawable != null) {
					final ImageView imageView = imageViewReference.get();
					// The tag check drops the result if the image view has since been rebound to
					// another icon id.
					if (imageView != null && packageName.equals(imageView.getTag())) {
							imageView.setImageDrawable(drawable);
					}
				}
			}
			catch(Exception ex){
				Log.e("com.pelvidex.notify", CLS + " - " + "onPostExecute " + "(Exception)" + " : " + ex.toString());
			}
		}
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
