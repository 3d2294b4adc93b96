/*
 * Plain mutable holder for one shop showcase photo: its id, title, photo reference and order
 * number, each read or written through one getter and setter.
 */
package cn.talvetec.zhaobu.common.model;

/**
 * Shop showcase photo
 */
public class Show {
    private int photoId;
    private String title;
    private String photo;
    /**
     * Only stored here; this class does no sorting by it.
     */
    private int orderNo;

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }
}
