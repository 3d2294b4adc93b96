/*
 * Mutable bean for one purchase request, pairing an int id with display strings. Getters and
 * setters pass values straight through with no checks.
 */
package cn.talvetec.zhaobu.home.buy.bean;

/**
 * My purchase request row
 */
public class Buy {
    /**
     * An int, so a row never given an id reads as 0.
     */
    private int buyId;
    private String image;
    private String title;
    /**
     * Quantity and status are free text, so they are shown as given and never parsed or compared
     * here.
     */
    private String quantity;
    private String time;
    private String status;

    public int getBuyId() {
        return buyId;
    }

    public void setBuyId(int buyId) {
        this.buyId = buyId;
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
}
