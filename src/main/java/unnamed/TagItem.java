package unnamed;

import java.io.Serializable;

/** A tag token of the ticket screen's tag field: its name, and whether the user may remove it. */
public class TagItem implements Serializable {
    private String name;
    /**
     * New items are removable unless setRemovable(false) is called. name stays null until set.
     */
    private boolean removable = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }
}
