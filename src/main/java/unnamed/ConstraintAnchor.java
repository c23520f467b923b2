package unnamed;

/**
 * One side of a widget, connected to a target anchor of another widget with a margin.
 */
public class ConstraintAnchor {
    public enum AnchorSide { LEFT, TOP, RIGHT, BOTTOM, BASELINE }

    public final ConstraintWidget owner;
    public final AnchorSide side;
    /**
     * Null until connected; the margin counts from this target.
     */
    public ConstraintAnchor target;
    /**
     * The raw value; read it through getMargin so a gone widget gives 0.
     */
    public int margin;

    public ConstraintAnchor(ConstraintWidget owner, AnchorSide side) {
        this.owner = owner;
        this.side = side;
    }

    /** A gone widget keeps no margin. */
    public int getMargin() {
        return owner.isSkipped() ? 0 : margin;
    }
}
