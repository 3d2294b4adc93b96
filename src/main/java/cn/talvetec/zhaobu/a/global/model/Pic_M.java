/*
 * Plain mutable holder for one banner: its picture, a target type and target URL, and the user,
 * company and title it points at. Each accessor reads or writes one field with no checks.
 */
package cn.talvetec.zhaobu.a.global.model;

/**
 * Banner picture and its target
 */
public class Pic_M {
    private String pic;
    /**
     * An int code that is not checked here; its meaning comes from whoever fills and reads it, and
     * it is 0 until set.
     */
    private int targetType;
    private String targetUrl;
    private int userId;
    private int comId;
    private String comName;
    /**
     * Held as a String although comId is an int, so the two ids are never converted into each
     * other here.
     */
    private String comType1Id;
    private String title;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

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

    public String getComName() {
        return comName;
    }

    public void setComName(String comName) {
        this.comName = comName;
    }

    public String getComType1Id() {
        return comType1Id;
    }

    public void setComType1Id(String comType1Id) {
        this.comType1Id = comType1Id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
