/*
 * Mutable bean for one purchase row: an int id, five display strings and an int leave, each passed
 * straight through its getter and setter with no checks.
 */
package cn.talvetec.zhaobu.model;

/**
 * Purchase row of a buyer
 */
public class PurModel {
    private int purId;
    private String image;
    private String title;
    /**
     * Quantity stays text and is never parsed here, unlike the numeric purId and leave.
     */
    private String quantity;
    private String time;
    private String status;
    private String area;
    /**
     * An int, so an unset value reads as 0 and cannot be told apart from a real 0.
     */
    private int leave;

    public int getPurId() {
        return purId;
    }

    public void setPurId(int purId) {
        this.purId = purId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getLeave() {
        return leave;
    }

    public void setLeave(int leave) {
        this.leave = leave;
    }
}
