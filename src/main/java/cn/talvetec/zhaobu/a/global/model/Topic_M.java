/*
 * Plain holder for the text of one topic row; it is null until setText is called.
 */
package cn.talvetec.zhaobu.a.global.model;

/**
 * Topic row
 */
public class Topic_M {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
