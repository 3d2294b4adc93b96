/*
 * Serializable category bean with a dotted string id, a display name, an index letter and a count.
 * Serializable lets it be passed in Intent extras or a Bundle.
 */
package cn.talvetec.zhaobu.a.global.model;

import java.io.Serializable;

/**
 * Category (id string like "2.17.", name, index letter)
 */
public class Cate_M implements Serializable {
    /**
     * A string, not a number, so dotted ids like "2.17." keep their trailing dot.
     */
    private String cateStrId;
    private String cateName;
    private String letter;
    /**
     * Defaults to 0 when not set.
     */
    private int count;

    public String getCateStrId() {
        return cateStrId;
    }

    public void setCateStrId(String cateStrId) {
        this.cateStrId = cateStrId;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
