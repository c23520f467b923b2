/*
 * Holds one category of an audit: its name, its questions, and flags for duplication and
 * not-applicable state. The two list getters create and store an empty ArrayList when the field is
 * null, so the returned list can be filled directly.
 */
package com.dradenia.model.audits;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class EDAuditCategory implements Serializable {
    public String categoryName;
    public List<EDAuditQuestion> listQuestions;
    public boolean duplicateCategory;
    /**
     * Integers whose meaning is set by callers; the getter creates the list on first read.
     */
    public List<Integer> listDuplicateCategories;
    public boolean removeDuplicatedCategory;
    /**
     * Both not-applicable flags start true, so a new category reports itself as not applicable and
     * NA-selected until a setter clears them.
     */
    public boolean isNotApplicable = true;
    public boolean isNaSelected = true;

    public String getCategoryName() {
        return categoryName;
    }

    public List<Integer> getListDuplicateCategories() {
        if (listDuplicateCategories == null) {
            listDuplicateCategories = new ArrayList<>();
        }
        return listDuplicateCategories;
    }

    public List<EDAuditQuestion> getListQuestions() {
        if (listQuestions == null) {
            listQuestions = new ArrayList<>();
        }
        return listQuestions;
    }

    public boolean isDuplicateCategory() {
        return duplicateCategory;
    }

    public boolean isNaSelected() {
        return isNaSelected;
    }

    public boolean isNotApplicable() {
        return isNotApplicable;
    }

    public boolean isRemoveDuplicatedCategory() {
        return removeDuplicatedCategory;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setDuplicateCategory(boolean duplicateCategory) {
        this.duplicateCategory = duplicateCategory;
    }

    /**
     * A null stored here is replaced by a new empty list on the next getListDuplicateCategories
     * call.
     */
    public void setListDuplicateCategories(List<Integer> listDuplicateCategories) {
        this.listDuplicateCategories = listDuplicateCategories;
    }

    public void setListQuestions(List<EDAuditQuestion> listQuestions) {
        this.listQuestions = listQuestions;
    }

    public void setNaSelected(boolean isNaSelected) {
        this.isNaSelected = isNaSelected;
    }

    public void setNotApplicable(boolean isNotApplicable) {
        this.isNotApplicable = isNotApplicable;
    }

    public void setRemoveDuplicatedCategory(boolean removeDuplicatedCategory) {
        this.removeDuplicatedCategory = removeDuplicatedCategory;
    }
}
