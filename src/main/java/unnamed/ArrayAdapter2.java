/*
 * Base adapter whose shown list can be narrowed by a subclass's match test. The constructor keeps
 * the caller's list as the unfiltered source and gives the platform adapter a copy to display.
 * ListFilter rebuilds the shown list from that source on every query, so each pass starts from the
 * full data rather than from the previous result.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class ArrayAdapter2<T> extends ArrayAdapter<T> {
    public Filter filter;
    public List<T> items;

    public class ListFilter extends Filter {
        public ListFilter() {
        }

        public FilterResults performFiltering(CharSequence constraint) {
            // Iterates a snapshot of the source list rather than the list shared with the caller.
            ArrayList allValues = new ArrayList(ArrayAdapter2.this.items);
            FilterResults result = new FilterResults();
            // A null or empty query yields every item unfiltered.
            if (constraint == null || constraint.length() <= 0) {
                result.values = allValues;
                result.count = allValues.size();
            } else {
                String prefix = constraint.toString();
                ArrayList values = new ArrayList();
                Iterator it = allValues.iterator();
                while (it.hasNext()) {
                    Object item = it.next();
                    if (ArrayAdapter2.this.matches((T) item, prefix)) {
                        values.add(item);
                    }
                }
                result.count = values.size();
                result.values = values;
            }
            return result;
        }

        public void publishResults(CharSequence constraint, FilterResults results) {
            ArrayAdapter2.this.clear();
            // With no matches the adapter is left empty and invalidated rather than merely
            // changed.
            if (results.count > 0) {
                ArrayAdapter2.this.addAll((Collection) results.values);
                ArrayAdapter2.this.notifyDataSetChanged();
                return;
            }
            ArrayAdapter2.this.notifyDataSetInvalidated();
        }
    }

    public abstract boolean matches(T t, String str);

    public ArrayAdapter2(Context context, int textViewResourceId, List<T> data) {
        this(context, textViewResourceId, 0, data);
    }

    public ArrayAdapter2(Context context, int resource, int textViewResourceId, List<T> data) {
        super(context, resource, textViewResourceId, new ArrayList(data));
        this.items = data;
    }

    public Filter getFilter() {
        // Created once on first request and reused for every later query.
        if (this.filter == null) {
            this.filter = new ListFilter();
        }
        return this.filter;
    }
}
