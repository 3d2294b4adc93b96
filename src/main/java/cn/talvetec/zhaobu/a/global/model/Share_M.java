/*
 * Plain mutable holder for what is shared: a title, a link, body text and an image. Each is read
 * or written through one getter and setter with no checks, and every field is null until set.
 */
package cn.talvetec.zhaobu.a.global.model;

/**
 * Share content
 */
public class Share_M {
    private String title;
    private String url;
    private String text;
    private String image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
