/*
 * Groups dictionary items under one letter, with a selection flag; accessors store and return
 * values as given.
 */
package cn.talvetec.zhaobu.a.global.model;

import java.util.List;

/**
 * Letter group of dictionary items
 */
public class Sort {
    private String letter;
    /**
     * The list reference itself is kept and returned, so changes made through it by any holder
     * show in this group.
     */
    private List<Dict> childList;
    private Boolean selected;

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public List<Dict> getChildList() {
        return childList;
    }

    public void setChildList(List<Dict> childList) {
        this.childList = childList;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
