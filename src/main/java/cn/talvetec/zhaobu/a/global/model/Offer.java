/*
 * Bean for one offer line: title, int state, preformatted update time, five short string
 * attributes (js, ws, gg, mf, kz) and a price kept as text.
 */
package cn.talvetec.zhaobu.a.global.model;

/**
 * Offer (goods) line
 */
public class Offer {
    private String title;
    /**
     * An int that defaults to 0 when not set.
     */
    private int state;
    private String updateTimeStr;
    private String js;
    private String ws;
    private String gg;
    private String mf;
    private String kz;
    /**
     * The price is kept as a preformatted String, so no numeric value is available here.
     */
    private String priceStr;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUpdateTimeStr() {
        return updateTimeStr;
    }

    public void setUpdateTimeStr(String updateTimeStr) {
        this.updateTimeStr = updateTimeStr;
    }

    public String getJs() {
        return js;
    }

    public void setJs(String js) {
        this.js = js;
    }

    public String getWs() {
        return ws;
    }

    public void setWs(String ws) {
        this.ws = ws;
    }

    public String getGg() {
        return gg;
    }

    public void setGg(String gg) {
        this.gg = gg;
    }

    public String getMf() {
        return mf;
    }

    public void setMf(String mf) {
        this.mf = mf;
    }

    public String getKz() {
        return kz;
    }

    public void setKz(String kz) {
        this.kz = kz;
    }

    public String getPriceStr() {
        return priceStr;
    }

    public void setPriceStr(String priceStr) {
        this.priceStr = priceStr;
    }
}
