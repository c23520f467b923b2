package unnamed;

/**
 * A widget that lays out a group of other widgets (the first widgetCount of widgets).
 */
public class HelperWidget extends ConstraintWidget {
    /**
     * Room for four; widgetCount says how many are in use.
     */
    public ConstraintWidget[] widgets = new ConstraintWidget[4];
    public int widgetCount;
}
