/*
 * Positions constraint widgets by following each widget's anchor targets to widgets already
 * placed, and splits the widget list into a dependency-ordered part and the rest.
 * getOrderedWidgets walks the dependency graph of every non-measurable widget with
 * collectDependencies, caches the result in orderedWidgets and puts all remaining widgets into
 * unorderedWidgets. solveUnordered then places those with solveWidget, which solves each anchor
 * target first, recursively, before reading its coordinates. The visited and solved flags on the
 * widgets are the shared state that stops repeated work. Per-direction lists and done sets are
 * addressed by index 0 for horizontal and 1 for vertical.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConstraintSolver {
    public int horizontalSize;
    public int verticalSize;
    public boolean direction;
    public final int[] sizes;
    public List<ConstraintWidget> horizontalWidgets;
    public List<ConstraintWidget> verticalWidgets;
    /**
     * Done sets reached through getDoneSet and markDone by direction index; because they are sets,
     * marking a widget twice has no further effect.
     */
    public HashSet<ConstraintWidget> horizontalDone;
    public HashSet<ConstraintWidget> verticalDone;
    /**
     * Filled lazily by getOrderedWidgets; an empty list means it has not been computed yet.
     */
    public List<ConstraintWidget> orderedWidgets;
    /**
     * The complement of orderedWidgets within allWidgets, rebuilt each time getOrderedWidgets
     * recomputes.
     */
    public List<ConstraintWidget> unorderedWidgets;
    public List<ConstraintWidget> allWidgets;

    /**
     * Index 0 selects the horizontal list and 1 the vertical list; any other index yields null.
     */
    public List<ConstraintWidget> getGroups(int groups) {
        if (groups == 0) {
            return this.horizontalWidgets;
        }
        if (groups == 1) {
            return this.verticalWidgets;
        }
        return null;
    }

    /**
     * Depth-first collection of element and everything it depends on, in pre-order: the element is
     * appended before its dependencies. The visited flag is set here and never cleared in this
     * class, so each widget appears once and widgets anchored to each other do not loop.
     */
    public final void collectDependencies(ArrayList<ConstraintWidget> list, ConstraintWidget element) {
        if (element.visited) {
            return;
        }
        list.add(element);
        element.visited = true;
        // A skipped widget is still listed, but its children and anchor targets are not followed
        // through it.
        if (element.isSkipped()) {
            return;
        }
        boolean col = element instanceof HelperWidget;
        int col2 = 0;
        // A helper's member widgets are collected before the helper's own anchor targets.
        if (col) {
            HelperWidget helper = (HelperWidget) element;
            int count = helper.widgetCount;
            for (int index = 0; index < count; index++) {
                this.collectDependencies(list, helper.widgets[index]);
            }
        }
        int anchorCount = element.anchors.length;
        while (col2 < anchorCount) {
            ConstraintAnchor anchor0 = element.anchors[col2].target;
            if (anchor0 != null) {
                ConstraintWidget target = anchor0.owner;
                // Anchors that point to the parent are not followed, so the container is not
                // pulled into the list.
                if (anchor0 != null && target != element.getParent()) {
                    this.collectDependencies(list, target);
                }
            }
            ++col2;
        }
    }

    /**
     * Places a measurable widget from the first anchor target it has and leaves non-measurable
     * widgets untouched. Any target that is not yet solved is solved first, recursively, so its x,
     * y, width and height are final when they are read.
     */
    public final void solveWidget(ConstraintWidget widget) {
        int left;
        ConstraintWidget target;
        if (widget.measurable) {
            if (widget.isSkipped()) {
                return;
            }
            // The right anchor takes priority over the left; with neither, the reference edge is
            // 0.
            boolean cond = widget.right.target != null;
            ConstraintAnchor anchor1 = null;
            if (cond) {
                anchor1 = widget.right.target;
            } else if (widget.left.target != null) {
                anchor1 = widget.left.target;
            }
            int position = 0;
            if (anchor1 != null) {
                target = anchor1.owner;
                if (!target.solved) {
                    this.solveWidget(target);
                }
                // The reference x is the target's right edge for a RIGHT side, its left edge for a
                // LEFT side, and 0 for any other side.
                left = anchor1.side == ConstraintAnchor.AnchorSide.RIGHT ? anchor1.owner.x + anchor1.owner.getWidth() : (anchor1.side == ConstraintAnchor.AnchorSide.LEFT ? anchor1.owner.x : 0);
            } else {
                left = 0;
            }
            // position is the widget's right edge. Example: a left anchor to a target's RIGHT
            // side, with target x 10, target width 50, margin 8 and widget width 20, gives 60 + 8
            // + 20 = 88, so the span is 68 to 88. A right anchor to that target's LEFT side with
            // margin 4 gives 10 - 4 = 6, so the span is -14 to 6.
            position = cond ? left - widget.right.getMargin() : left + widget.left.getMargin() + widget.getWidth();
            widget.setHorizontalPosition(position - widget.getWidth(), position);
            ConstraintAnchor anchor0 = widget.baseline.target;
            // A baseline target overrides top and bottom by lining up the two baselines. Example:
            // target y 100, target baseline 20 and own baseline 12 give y 108, and the method
            // returns early.
            if (anchor0 != null) {
                ConstraintWidget target2 = anchor0.owner;
                if (!target2.solved) {
                    this.solveWidget(target2);
                }
                int barrier = anchor0.owner.y + anchor0.owner.baselineDistance - widget.baselineDistance;
                widget.setVerticalPosition(barrier, barrier + widget.height);
                widget.solved = true;
                return;
            }
            // Vertical placement mirrors the horizontal one: bottom takes priority over top, a
            // BOTTOM side refers to the target's lower edge and a TOP side to its y.
            boolean cond0 = widget.bottom.target != null;
            ConstraintAnchor anchor2 = null;
            if (cond0) {
                anchor2 = widget.bottom.target;
            } else if (widget.top.target != null) {
                anchor2 = widget.top.target;
            }
            // Without a vertical anchor match, the vertical position starts from zero
            position = 0;
            if (anchor2 != null) {
                target = anchor2.owner;
                if (!target.solved) {
                    this.solveWidget(target);
                }
                if (anchor2.side == ConstraintAnchor.AnchorSide.BOTTOM) {
                    position = anchor2.owner.y + anchor2.owner.getHeight();
                } else if (anchor2.side == ConstraintAnchor.AnchorSide.TOP) {
                    position = anchor2.owner.y;
                }
            }
            int end = 0;
            // end is the widget's bottom edge: the reference minus the bottom margin when
            // bottom-anchored, otherwise the reference plus the top margin plus the height.
            end = cond0 ? position - widget.bottom.getMargin() : position + widget.top.getMargin() + widget.getHeight();
            widget.setVerticalPosition(end - widget.getHeight(), end);
            widget.solved = true;
        }
    }

    /**
     * Expects getOrderedWidgets to have filled unorderedWidgets first; until then the list is
     * empty and nothing is placed.
     */
    public void solveUnordered() {
        int size = this.unorderedWidgets.size();
        for (int index = 0; index < size; ++index) {
            this.solveWidget(this.unorderedWidgets.get(index));
        }
    }

    public ConstraintSolver(List<ConstraintWidget> allwidgets, boolean direction) {
        this.horizontalSize = -1;
        this.verticalSize = -1;
        this.direction = false;
        this.sizes = new int[]{-1, -1};
        this.horizontalWidgets = new ArrayList<>();
        this.verticalWidgets = new ArrayList<>();
        this.horizontalDone = new HashSet<>();
        this.verticalDone = new HashSet<>();
        this.orderedWidgets = new ArrayList<>();
        this.unorderedWidgets = new ArrayList<>();
        this.allWidgets = allwidgets;
        this.direction = direction;
    }

    public ConstraintSolver(List<ConstraintWidget> allwidgets) {
        this.horizontalSize = -1;
        this.verticalSize = -1;
        this.direction = false;
        this.sizes = new int[]{-1, -1};
        this.horizontalWidgets = new ArrayList<>();
        this.verticalWidgets = new ArrayList<>();
        this.horizontalDone = new HashSet<>();
        this.verticalDone = new HashSet<>();
        this.orderedWidgets = new ArrayList<>();
        this.unorderedWidgets = new ArrayList<>();
        this.allWidgets = allwidgets;
    }

    /**
     * 0 gives the horizontal set and 1 the vertical set; other values give null.
     */
    public Set<ConstraintWidget> getDoneSet(int direction) {
        if (direction == 0) {
            return this.horizontalDone;
        }
        if (direction == 1) {
            return this.verticalDone;
        }
        return null;
    }

    /**
     * Directions other than 0 and 1 are ignored.
     */
    public void markDone(ConstraintWidget widget, int direction) {
        if (direction == 0) {
            this.horizontalDone.add(widget);
            return;
        }
        if (direction == 1) {
            this.verticalDone.add(widget);
        }
    }

    /**
     * Returns the cached order when it is non-empty. Otherwise only non-measurable widgets start a
     * walk, but measurable widgets they depend on are listed too and so are left out of
     * unorderedWidgets. If no walk adds anything, the list stays empty and the next call repeats
     * the work.
     */
    public List<ConstraintWidget> getOrderedWidgets() {
        List<ConstraintWidget> list = this.orderedWidgets;
        boolean empty = list.isEmpty();
        if (!empty) return list;
        int size = this.allWidgets.size();
        for (int index = 0; index < size; ++index) {
            ConstraintWidget next = this.allWidgets.get(index);
            if (!next.measurable) {
                collectDependencies((ArrayList) list, next);
            }
        }
        // unorderedWidgets is rebuilt as allWidgets minus everything collected, with removeAll
        // matching by equals.
        this.unorderedWidgets.clear();
        this.unorderedWidgets.addAll(this.allWidgets);
        this.unorderedWidgets.removeAll(this.orderedWidgets);
        return this.orderedWidgets;
    }
}
