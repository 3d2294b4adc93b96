/*
 * Bean for one home-feed entry, holding the poster's logo and name, a preformatted update time,
 * the brief text with two display flags, image URLs, and counts for hits, comments and likes plus
 * whether the user liked it. Fields are only stored; nothing here computes or keeps them
 * consistent.
 */
package cn.talvetec.zhaobu.a.global.model;

import java.util.List;

/**
 * Home feed moment
 */
public class MomentDTO {
    private int id;
    private String logo;
    private String comName;
    /**
     * Already formatted as text; there is no Date field to format from.
     */
    private String updateTimeStr;
    private String brief;
    /**
     * clipBrief and expandBrief are independent booleans that start false; this class does not tie
     * either to the length of brief.
     */
    private boolean clipBrief;
    private boolean expandBrief;
    /**
     * Stays null until set.
     */
    private List<String> imgList;
    private int hits;
    private int commentCount;
    /**
     * likeCount and hasLike are set separately, so toggling a like means updating both.
     */
    private int likeCount;
    private boolean hasLike;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getUpdateTimeStr() {
        return updateTimeStr;
    }

    public void setUpdateTimeStr(String updateTimeStr) {
        this.updateTimeStr = updateTimeStr;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public boolean getClipBrief() {
        return clipBrief;
    }

    public void setClipBrief(boolean clipBrief) {
        this.clipBrief = clipBrief;
    }

    public boolean getExpandBrief() {
        return expandBrief;
    }

    public void setExpandBrief(boolean expandBrief) {
        this.expandBrief = expandBrief;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean getHasLike() {
        return hasLike;
    }

    public void setHasLike(boolean hasLike) {
        this.hasLike = hasLike;
    }
}
