/*
 * Plain mutable holder for one offer row of a list, with a checked flag kept alongside the data
 * fields. Each accessor reads or writes one field with no checks.
 */
package cn.talvetec.zhaobu.common.bean;

/**
 * Offer (goods) row of a list
 */
public class Offer {
    private int offerId;
    private String title;
    private String time;
    private int hits;
    /**
     * image and photo0 are separate fields; setting one leaves the other as it was.
     */
    private String image;
    /**
     * A String id, unlike the int offerId.
     */
    private String parentCategoryId;
    private String photo0;
    /**
     * Primitive, so it is false until set; it is only stored here, and nothing in this class
     * clears it when other fields change.
     */
    private boolean checked;

    public int getOfferId() {
        return offerId;
    }

    public void setOfferId(int offerId) {
        this.offerId = offerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getParentCategoryId() {
        return parentCategoryId;
    }

    public void setParentCategoryId(String parentCategoryId) {
        this.parentCategoryId = parentCategoryId;
    }

    public String getPhoto0() {
        return photo0;
    }

    public void setPhoto0(String photo0) {
        this.photo0 = photo0;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
