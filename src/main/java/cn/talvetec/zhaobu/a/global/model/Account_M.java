/*
 * Plain bean for the logged-in account, holding ids, login name and password, company and contact
 * details, and a token. Each field has a getter and setter with no checks. Numbers default to 0
 * and strings to null until set.
 */
package cn.talvetec.zhaobu.a.global.model;

/**
 * Logged-in user, kept in the pref.user preferences
 */
public class Account_M {
    /**
     * The user and company ids are ints, so an unset id reads as 0.
     */
    private int userId;
    private int comId;
    private String username;
    /**
     * Stored exactly as it is set; this class does no hashing or masking.
     */
    private String password;
    private String comName;
    private String contact;
    /**
     * phone and mobile are separate fields, each set on its own.
     */
    private String phone;
    private String mobile;
    private String email;
    /**
     * Held here as it is given; nothing in this class checks or expires it.
     */
    private String token;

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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getComName() {
        return comName;
    }

    public void setComName(String comName) {
        this.comName = comName;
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
