/*
 * Inflates list and drop-down item views for a cursor adapter from layout resources, both set to
 * one layout, using the context's inflater service.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Cursor adapter that inflates its views from a single layout resource.
 */
public abstract class ResourceCursorAdapter extends CursorAdapterBase{

	public int resourceId;
	/**
	 * Starts equal to resourceId; changing it affects only drop-down views inflated afterwards.
	 */
	public int dropDownResourceId;
	public LayoutInflater inflater;

	@Deprecated
	public ResourceCursorAdapter(Context context, int layout, Cursor cursor, boolean autoRequery) {
		super(context, cursor, autoRequery);
		resourceId = layout;
		dropDownResourceId = layout;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		 // False leaves attaching to the caller; parent only supplies layout params.
		 return inflater.inflate(resourceId, parent, false);
	}

	@Override
	public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
		 return inflater.inflate(dropDownResourceId, parent, false);
	}
		
}
