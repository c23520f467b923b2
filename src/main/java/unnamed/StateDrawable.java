/*
 * Drawable group that shows one child chosen by the current view state, in the manner of a
 * selector. StateData keeps, parallel to the group's children, the state spec each child was added
 * with; addStateSet stores the pair at the child's index. On each state change the first child
 * whose spec matches wins, with the entry that matches the wildcard state as fallback. Copies
 * share the spec arrays until mutate gives this drawable its own copies.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

@SuppressLint({"RestrictedAPI"})
public class StateDrawable
  extends DrawableGroup
{
  public boolean mutated;
  public StateData stateData;
  
  public StateDrawable(StateData paramStateData)
  {
    if (paramStateData != null) {
      setGroupState(paramStateData);
    }
  }
  
  // Builds its own StateData that shares the given one's spec arrays, then selects the child for
  // the current state right away.
  public StateDrawable(StateData paramStateData, Resources paramResources)
  {
    setGroupState(new StateData(paramStateData, this, paramResources));
    onStateChange(getState());
  }
  
  @Override
  public void applyTheme(Resources.Theme paramTheme)
  {
    super.applyTheme(paramTheme);
    // Reruns child selection for the current state once the theme is applied.
    onStateChange(getState());
  }
  
  @Override
  public StateData cloneGroupState()
  {
    // The clone shares the spec arrays until mutateState replaces them.
    return new StateData(stateData, this, null);
  }
  
  @Override
  public void setGroupState(DrawableGroup.GroupState paramc)
  {
    super.setGroupState(paramc);
    // Keeps a typed reference so StateData methods need no cast; any other GroupState leaves
    // stateData as it was.
    if ((paramc instanceof StateData)) {
      stateData = ((StateData)paramc);
    }
  }
  
  // Turns an item's attributes into a state spec. Each kept attribute becomes its id when its
  // boolean value is true, or the negated id when false: pressed=true and enabled=false give
  // {pressedId, -enabledId}. The array is then trimmed to the number of entries kept.
  public int[] extractStateSet(AttributeSet paramAttributeSet)
  {
    int i = paramAttributeSet.getAttributeCount();
    int[] arrayOfInt1 = new int[i];
    int j = 0;
    for (int k = 0; k < i; k++)
    {
      int i1 = paramAttributeSet.getAttributeNameResource(k);
      // skip unset attributes and the android:id / android:drawable attributes
      if ((i1 != 0) && (i1 != 16842960) && (i1 != 16843161))
      {
        if (!paramAttributeSet.getAttributeBooleanValue(k, false)) {
          i1 = -i1;
        }
        arrayOfInt1[j] = i1;
        j++;
      }
    }
    return StateSet.trimStateSet(arrayOfInt1, j);
  }
  
  @Override
  public boolean isStateful()
  {
    // Always stateful, so state changes are always delivered to onStateChange.
    return true;
  }
  
  @Override
  public Drawable mutate()
  {
    // Copies the spec arrays only once, and only when the parent's mutate returned this drawable.
    if ((!mutated) && (super.mutate() == this))
    {
      stateData.mutateState();
      mutated = true;
    }
    return this;
  }
  
  @Override
  public boolean onStateChange(int[] paramArrayOfInt)
  {
    boolean bool1 = super.onStateChange(paramArrayOfInt);
    // The first matching spec wins, so the order of addStateSet calls sets priority.
    int i = stateData.indexOfStateSet(paramArrayOfInt);
    if (i < 0) {
      i = stateData.indexOfStateSet(StateSet.WILD_CARD);
    }
    // Reports a change if the selected child changed or the parent's state handling changed
    // something.
    boolean bool2 = selectChild(i);
    boolean bool3 = false;
    if (!bool2)
    {
      boolean bool4 = bool1;
      bool3 = bool4;
    }
    else
    {
      bool3 = true;
    }
    return bool3;
  }
  
  public static class StateData
    extends DrawableGroup.GroupState
  {
    public int[][] stateSets;
    
    public StateData(StateData paramStateData, StateDrawable paramStateDrawable, Resources paramResources)
    {
      super(paramStateData, paramStateDrawable, paramResources);
      if (paramStateData != null)
      {
        stateSets = paramStateData.stateSets;
        return;
      }
      // Fresh state gets one spec slot per unit of child capacity.
      stateSets = new int[getCapacity()][];
    }
    
    public int addStateSet(int[] paramArrayOfInt, Drawable paramDrawable)
    {
      int i = addChild(paramDrawable);
      // Storing at the child's index keeps stateSets parallel to the children.
      stateSets[i] = paramArrayOfInt;
      return i;
    }
    
    @Override
    public void growArray(int paramInt1, int paramInt2)
    {
      // Keeps stateSets as long as the grown child arrays, copying the first paramInt1 entries
      // across.
      super.growArray(paramInt1, paramInt2);
      int[][] arrayOfInt = new int[paramInt2][];
      System.arraycopy(stateSets, 0, arrayOfInt, 0, paramInt1);
      stateSets = arrayOfInt;
    }
    
    @Override
    public void mutateState()
    {
      // Clones every non-null spec so later edits cannot reach drawables that share the old
      // arrays; null slots stay null.
      int[][] arrayOfInt = new int[stateSets.length][];
      for (int i = stateSets.length - 1; i >= 0; i--)
      {
        int[][] localObject = stateSets;
        int[] arrayOfInt1;
        if (localObject[i] != null) {
          arrayOfInt1 = (int[])localObject[i].clone();
        } else {
          arrayOfInt1 = null;
        }
        arrayOfInt[i] = arrayOfInt1;
      }
      stateSets = arrayOfInt;
    }
    
    @Override
    public Drawable newDrawable()
    {
      return new StateDrawable(this, null);
    }
    
    @Override
    public Drawable newDrawable(Resources paramResources)
    {
      return new StateDrawable(this, paramResources);
    }
    
    public int indexOfStateSet(int[] paramArrayOfInt)
    {
      int[][] arrayOfInt = stateSets;
      int j = getChildCount();
      // Only the first getChildCount slots are searched, so spare capacity is never matched.
      for (int i = 0; i < j; i++) {
        if (StateSet.stateSetMatches(arrayOfInt[i], paramArrayOfInt)) {
          return i;
        }
      }
      return -1;
    }
  }
}
