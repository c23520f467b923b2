// Stand-in for androidx.databinding.ViewDataBinding (the data-binding runtime is not served here):
// the base of the app's generated binding classes, with the members they call. A rebind is posted
// to the root view's message queue, as the runtime does before the next frame. The runtime's
// BaseObservable and Observable are the app's own unnamed.ListenerBroadcaster and Observable.
package androidx.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import unnamed.Listener;
import unnamed.ListenerBroadcaster;
import unnamed.Observable;

public abstract class ViewDataBinding extends ListenerBroadcaster {
    /** Layouts included with bindings of their own; none of the app's layouts has one. */
    public static class IncludedLayouts {
    }

    private final View mRoot;
    private final Observable[] mObserved;
    private final Listener[] mFieldListeners;
    private boolean mPendingRebind;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
        mObserved = new Observable[localFieldCount];
        mFieldListeners = new Listener[localFieldCount];
    }

    public View getRoot() {
        return mRoot;
    }

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    public abstract boolean hasPendingBindings();

    protected abstract void executeBindings();

    public void executePendingBindings() {
        // Runs executeBindings even when hasPendingBindings() is false, unlike the library, which
        // returns early then.
        mPendingRebind = false;
        executeBindings();
    }

    protected void requestRebind() {
        if (!mPendingRebind) {
            mPendingRebind = true;
            mRoot.post(this::executePendingBindings);
        }
    }

    /**
     * Observes the object bound in slot localFieldId instead of the one before: a change it
     * reports goes to onFieldChange, and a rebind follows when that returns true. True when the
     * object is another one than before.
     */
    protected boolean updateRegistration(final int localFieldId, Observable observable) {
        Observable old = mObserved[localFieldId];
        if (old == observable) {
            return false;
        }
        if (mFieldListeners[localFieldId] == null) {
            mFieldListeners[localFieldId] = (sender, code) -> {
                if (onFieldChange(localFieldId, sender, code)) {
                    requestRebind();
                }
            };
        }
        if (old != null) {
            old.removeListener(mFieldListeners[localFieldId]);
        }
        mObserved[localFieldId] = observable;
        if (observable != null) {
            observable.addListener(mFieldListeners[localFieldId]);
        }
        return true;
    }

    public void notifyPropertyChanged(int fieldId) {
        notifyListeners(fieldId);
    }

    protected void setRootTag(View view) {
        // Uses the view's plain tag, unlike the library, which keys the binding under its own tag
        // id; a "layout/..." or "binding_N" tag on the root is overwritten.
        view.setTag(this);
    }

    /** The binding that setRootTag put on a view, or null. */
    static ViewDataBinding getBinding(View view) {
        return view != null && view.getTag() instanceof ViewDataBinding ? (ViewDataBinding) view.getTag() : null;
    }

    /**
     * Collects the bound views under root: a view tagged "layout/..._N" or "binding_N" goes to
     * index N, a view whose id is a key of viewsWithIds to the index stored for it.
     */
    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind(bindingComponent, view, layoutId);
    }

    protected static Object[] mapBindings(Object bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        int index = -1;
        Object tag = view.getTag();
        if (tag instanceof String) {
            String s = (String) tag;
            if (s.startsWith("layout/") || s.startsWith("binding_")) {
                index = Integer.parseInt(s.substring(s.lastIndexOf('_') + 1));
            }
        }
        if (index < 0 && viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }

    protected static Drawable getDrawableFromResource(View view, int resourceId) {
        return view.getContext().getDrawable(resourceId);
    }

    protected static int getColorFromResource(View view, int resourceId) {
        return view.getContext().getColor(resourceId);
    }
}
