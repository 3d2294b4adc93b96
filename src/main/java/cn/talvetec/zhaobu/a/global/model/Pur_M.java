/*
 * Plain mutable holder for one purchase-request row. Each getter and setter reads or writes
 * exactly one field with no validation or conversion, so a single class serves every row kind
 * named by flag. Fields that a row kind leaves unset keep their defaults: 0 for the ints, and null
 * for the Strings, the Boolean and the Date.
 */
package cn.talvetec.zhaobu.a.global.model;

import java.util.Date;

/**
 * Purchase request row (flag 0 detail / 1 match / 2 quote)
 */
public class Pur_M {
    /**
     * Selects the row kind, but nothing here limits it to the values listed above, so any other
     * int is stored as given.
     */
    private int flag;
    private int offerId;
    private int userId;
    /**
     * A plain counter; it is never incremented here, only replaced through setHits.
     */
    private int hits;
    private int comId;
    private int shopType;
    private String title;
    /**
     * Free text kept apart from createTime; setting one does not update the other.
     */
    private String time;
    /**
     * Quantity and price are kept as Strings, so any units or formatting arrive as given and
     * nothing here parses them to numbers.
     */
    private String quantity;
    private String leave;
    private String area;
    private String status;
    private String detail;
    private String logo;
    private String contact;
    private String phone;
    /**
     * Held as a String although comId is an int.
     */
    private String comType1Id;
    private String comName;
    private String stock;
    private String quoteComName;
    private String price;
    private String invoice;
    /**
     * Three fixed image slots; a row with more images has no place for them here, and unused slots
     * stay null.
     */
    private String image0;
    private String image1;
    private String image2;
    /**
     * Boxed, so it is null until set; a caller that unboxes isPhoneKeep() in a condition gets a
     * NullPointerException in that case.
     */
    private Boolean phoneKeep;
    private Date createTime;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getOfferId() {
        return offerId;
    }

    public void setOfferId(int offerId) {
        this.offerId = offerId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public int getComId() {
        return comId;
    }

    public void setComId(int comId) {
        this.comId = comId;
    }

    public int getShopType() {
        return shopType;
    }

    public void setShopType(int shopType) {
        this.shopType = shopType;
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

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getLeave() {
        return leave;
    }

    public void setLeave(String leave) {
        this.leave = leave;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getComType1Id() {
        return comType1Id;
    }

    public void setComType1Id(String comType1Id) {
        this.comType1Id = comType1Id;
    }

    public String getComName() {
        return comName;
    }

    public void setComName(String comName) {
        this.comName = comName;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getQuoteComName() {
        return quoteComName;
    }

    public void setQuoteComName(String quoteComName) {
        this.quoteComName = quoteComName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getImage0() {
        return image0;
    }

    public void setImage0(String image0) {
        this.image0 = image0;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public Boolean isPhoneKeep() {
        return phoneKeep;
    }

    public void setPhoneKeep(Boolean phoneKeep) {
        this.phoneKeep = phoneKeep;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Stores the given reference, not a copy, so later changes to that Date object show through
     * getCreateTime().
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
