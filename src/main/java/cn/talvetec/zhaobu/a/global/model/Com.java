/*
 * Bean for one shop card, holding ids, shop type and VIP flag, logo, name, contact details, main
 * business, and its offers as a count and a list of Offer. There is no logic, only getters and
 * setters.
 */
package cn.talvetec.zhaobu.a.global.model;

import java.util.List;

/**
 * Shop card in the factory lists
 */
public class Com {
    /**
     * userId and comId are separate ints and both default to 0.
     */
    private int userId;
    private int comId;
    private int shopType;
    /**
     * The getter is named getVip, not isVip.
     */
    private boolean vip;
    /**
     * Held as a String, unlike the int ids above.
     */
    private String type1Id;
    private String logo;
    private String comName;
    private String phone;
    private String major;
    private String contact;
    /**
     * Stored separately from offerList; nothing here keeps it equal to the list's size, so it may
     * count offers that were not loaded.
     */
    private int offerCount;
    /**
     * Stays null until set; the list is held as given.
     */
    private List<Offer> offerList;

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

    public int getShopType() {
        return shopType;
    }

    public void setShopType(int shopType) {
        this.shopType = shopType;
    }

    public boolean getVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public String getType1Id() {
        return type1Id;
    }

    public void setType1Id(String type1Id) {
        this.type1Id = type1Id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getComName() {
        return comName;
    }

    public void setComName(String comName) {
        this.comName = comName;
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

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public int getOfferCount() {
        return offerCount;
    }

    public void setOfferCount(int offerCount) {
        this.offerCount = offerCount;
    }

    public List<Offer> getOfferList() {
        return offerList;
    }

    public void setOfferList(List<Offer> offerList) {
        this.offerList = offerList;
    }
}
