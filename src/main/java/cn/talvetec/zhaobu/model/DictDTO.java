/*
 * Tree node for a category: each node holds its own sid, name and letter plus a list of child
 * nodes of the same type, so nesting depth is set only by the data.
 */
package cn.talvetec.zhaobu.model;

import java.util.List;

/**
 * Category node
 */
public class DictDTO {
    private String sid;
    private String name;
    private String letter;
    private List<DictDTO> childList;
    /**
     * A boxed Boolean, so an unset value is null rather than false, and unboxing it in a condition
     * throws NullPointerException.
     */
    private Boolean selected;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public List<DictDTO> getChildList() {
        return childList;
    }

    public void setChildList(List<DictDTO> childList) {
        this.childList = childList;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
