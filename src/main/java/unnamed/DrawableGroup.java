/*
 * A drawable that shows at most one child, taken from the children array of its GroupState.
 * selectChild hides the old child and brings the new one up to this drawable's visibility, bounds,
 * state and level. After that, bounds, state and level changes go only to the shown child, while
 * alpha, colour filter and theme go to every child. getConstantState hands out the group state
 * itself, and mutate swaps in a clone made by cloneGroupState with mutated children. Children call
 * back into the owning drawable, which passes on invalidation and scheduling only for the shown
 * child.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable that shows one of its children, the selected one; the children live in a
 * GroupState shared by the copies made from it.
 */
public abstract class DrawableGroup extends Drawable implements Drawable.Callback {
    /**
     * setAlpha, setColorFilter and applyTheme read it unchecked, so they need a state to be set
     * first.
     */
    public GroupState groupState;
    public Drawable current;
    /**
     * -1 means no child is shown, and current is then null.
     */
    public int currentIndex = -1;
    /**
     * Once set, later mutate calls do nothing.
     */
    public boolean groupMutated;

    public abstract GroupState cloneGroupState();

    public void setGroupState(GroupState state) {
        groupState = state;
        int index = currentIndex;
        // The index is cleared first so that selectChild's same-index return does not skip the new
        // state. For example, with child 2 shown, child 2 of the new state is shown. If the new
        // state has fewer children, nothing is shown.
        currentIndex = -1;
        current = null;
        if (index >= 0) selectChild(index);
    }

    /** Shows the child at index (none for an index out of range); true when that changed. */
    public boolean selectChild(int index) {
        if (index == currentIndex) return false;
        // The old child is hidden without restarting it.
        if (current != null) current.setVisible(false, false);
        if (groupState != null && index >= 0 && index < groupState.childCount) {
            current = groupState.children[index];
            currentIndex = index;
            // The true asks the child to restart when it becomes visible.
            current.setVisible(isVisible(), true);
            // The child may have been hidden while this drawable changed, so bounds, state and
            // level are copied at selection.
            current.setBounds(getBounds());
            current.setState(getState());
            current.setLevel(getLevel());
        } else {
            current = null;
            currentIndex = -1;
        }
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (current != null) current.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (current != null) current.setBounds(bounds);
    }

    @Override
    public boolean onStateChange(int[] state) {
        // Returns the child's answer, so a state change counts only when the shown child's look
        // changed.
        return current != null && current.setState(state);
    }

    @Override
    protected boolean onLevelChange(int level) {
        return current != null && current.setLevel(level);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 is Drawable's value for no intrinsic size.
        return current == null ? -1 : current.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return current == null ? -1 : current.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        // Every child gets the alpha, not just the shown one, so a later selectChild keeps it.
        for (int i = 0; i < groupState.childCount; i++) groupState.children[i].setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        for (int i = 0; i < groupState.childCount; i++) groupState.children[i].setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        // With no child shown, the drawable reports itself as transparent.
        return current == null ? PixelFormat.TRANSPARENT : current.getOpacity();
    }

    @Override
    public void applyTheme(Resources.Theme theme) {
        for (int i = 0; i < groupState.childCount; i++) {
            if (groupState.children[i].canApplyTheme()) groupState.children[i].applyTheme(theme);
        }
    }

    @Override
    public ConstantState getConstantState() {
        return groupState;
    }

    /** Gives this drawable a state of its own, so changes stay out of the shared one. */
    @Override
    public Drawable mutate() {
        // Goes ahead only when the base mutate returns this drawable. Each cloned child is mutated
        // so that changes stay out of drawables shared with other states. setGroupState then
        // re-selects the same index in the clone.
        if (!groupMutated && super.mutate() == this) {
            GroupState clone = cloneGroupState();
            for (int i = 0; i < clone.childCount; i++) clone.children[i].mutate();
            setGroupState(clone);
            groupMutated = true;
        }
        return this;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Requests from hidden children are dropped.
        if (who == current) invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        if (who == current) scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        if (who == current) unscheduleSelf(what);
    }

    public abstract static class GroupState extends ConstantState {
        public final DrawableGroup owner;
        public final Resources resources;
        public Drawable[] children;
        public int childCount;

        /** A copy of orig (children copied through their constant states), or an empty state. */
        public GroupState(GroupState orig, DrawableGroup owner, Resources res) {
            this.owner = owner;
            // Uses res if given, else orig's resources, else null.
            resources = res != null ? res : orig != null ? orig.resources : null;
            if (orig == null) {
                // An empty state starts with room for 10 children.
                children = new Drawable[10];
                return;
            }
            children = new Drawable[orig.children.length];
            childCount = orig.childCount;
            for (int i = 0; i < childCount; i++) {
                ConstantState state = orig.children[i].getConstantState();
                // A child without a constant state is reused as the same object, so both states
                // hold it.
                children[i] = state != null ? state.newDrawable(resources) : orig.children[i];
                // Copied children report to the new owner, not to orig's.
                children[i].setCallback(owner);
            }
        }

        public int getCapacity() {
            return children.length;
        }

        public int getChildCount() {
            return childCount;
        }

        public int addChild(Drawable drawable) {
            int pos = childCount;
            // When full, capacity grows by 10. For example, an 11th child at pos 10 with 10 slots
            // grows the array to 20.
            if (pos >= children.length) growArray(pos, pos + 10);
            // Mutated so that it shares no state with other drawables, and hidden until
            // selectChild shows it.
            drawable.mutate();
            drawable.setVisible(false, true);
            drawable.setCallback(owner);
            children[pos] = drawable;
            childCount++;
            return pos;
        }

        public void growArray(int oldSize, int newSize) {
            Drawable[] grown = new Drawable[newSize];
            // Only the first oldSize slots are copied.
            System.arraycopy(children, 0, grown, 0, oldSize);
            children = grown;
        }

        public void mutateState() {
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }
    }
}
