/*
 * Passes the context, cursor and auto-requery flag unchanged to CursorAdapter; subclasses supply
 * the row views.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import androidx.cursoradapter.widget.CursorAdapter;

/**
 * Adapter over a Cursor's rows.
 */
public abstract class CursorAdapterBase extends CursorAdapter {
    public CursorAdapterBase(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }
}
