/*
 * Lifecycle provider that also supplies a dispatcher for back presses.
 */
package unnamed;

import androidx.activity.OnBackPressedDispatcher;

public abstract interface OnBackPressedOwner
    extends LifecycleProvider
{
  public abstract OnBackPressedDispatcher getOnBackPressedDispatcher();
}
