/*
 * Mutable bean for one product: an int id plus string fields, each with a plain getter and setter
 * and no checks, so any string never set stays null.
 */
package cn.talvetec.zhaobu.factory.bean;

/**
 * Shop product
 */
public class Product {
    private int id;
    private String name;
    /**
     * The two-letter string fields from here through kz are stored and returned unchanged.
     */
    private String js;
    private String ws;
    private String gg;
    private String mf;
    private String kz;
    /**
     * Price is held as text, not a number, so any formatting or units in it are kept and no
     * arithmetic is done here.
     */
    private String price;
    private String photo0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPhoto0() {
        return photo0;
    }

    public void setPhoto0(String photo0) {
        this.photo0 = photo0;
    }
}
