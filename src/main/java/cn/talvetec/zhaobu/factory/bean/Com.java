/*
 * Mutable data holder for one company entry, whose private fields are read and written only
 * through matching getters and setters with no checks or defaults beyond Java's. Numeric ids start
 * at 0 and strings at null.
 */
package cn.talvetec.zhaobu.factory.bean;

/**
 * Company row (visitors, shop lists)
 */
public class Com {
    private int userId;
    /**
     * This company id is kept apart from userId. Both are ints, so an absent value reads as 0
     * rather than null.
     */
    private int comId;
    private String com;
    private String time;
    private String phone;
    private String major;
    private int shopType;
    /**
     * Held as a String, unlike the int shopType, so it is passed on in whatever text form it was
     * set.
     */
    private String comType1Id;
    private String image;
    private String title;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getComId() {
        return comId;
    }

    public void setComId(int comId) {
        this.comId = comId;
    }

    public String getCom() {
        return com;
    }

    public void setCom(String com) {
        this.com = com;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public int getShopType() {
        return shopType;
    }

    public void setShopType(int shopType) {
        this.shopType = shopType;
    }

    public String getComType1Id() {
        return comType1Id;
    }

    public void setComType1Id(String comType1Id) {
        this.comType1Id = comType1Id;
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
}
