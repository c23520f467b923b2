// Stand-in for androidx.databinding.DataBindingUtil (the data-binding runtime is not served here):
// inflates a layout and hands its views to the binding class that the app's generated
// DataBinderMapperImpl names for that layout.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static final DataBinderMapperImpl sMapper = new DataBinderMapperImpl();

    private DataBindingUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent) {
            root = parent.getChildAt(parent.getChildCount() - 1);
        }
        return (T) bind(null, root, layoutId);
    }

    static ViewDataBinding bind(Object bindingComponent, View root, int layoutId) {
        ViewDataBinding binding = ViewDataBinding.getBinding(root);
        return binding != null ? binding : sMapper.getDataBinder(bindingComponent, root, layoutId);
    }
}
