package com.dradenia.model.audits;

import unnamed.SelectableSubGroup;

/** An audit template listed under its template group; value is the number of its open audits. */
public class EDTemplateSubGroup extends SelectableSubGroup {
    public boolean checked;

    public EDTemplateSubGroup(String id, String name) {
        super(id, name);
    }

    public double getValue() {
        return getCount();
    }

    public void setValue(double value) {
        setCount(value);
    }
}
