// Stand-in for androidx.databinding.DataBindingComponent under the name the app's generated
// binding (unnamed/AttachmentItemBinding) uses: the per-binding holder of binding-adapter
// instances; the app has no instance adapters, so it declares nothing.
package unnamed;

public interface ComponentContext {
}
