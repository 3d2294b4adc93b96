/*
 * Goods row bean with a title, an int stockId, two strings js and ws, and four generic string
 * parameters param1 to param4, with plain accessors only.
 */
package cn.talvetec.zhaobu.a.global.model;

/**
 * Goods row
 */
public class Good_M {
    private String title;
    /**
     * An int, so an unset stock id reads as 0.
     */
    private int stockId;
    private String js;
    private String ws;
    /**
     * The four param fields carry no fixed meaning here; whatever fills them decides what each
     * holds.
     */
    private String param1;
    private String param2;
    private String param3;
    private String param4;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStockId() {
        return stockId;
    }

    public void setStockId(int stockId) {
        this.stockId = stockId;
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

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public String getParam3() {
        return param3;
    }

    public void setParam3(String param3) {
        this.param3 = param3;
    }

    public String getParam4() {
        return param4;
    }

    public void setParam4(String param4) {
        this.param4 = param4;
    }
}
