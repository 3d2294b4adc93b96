/*
 * Dictionary entry bean with an int id, a string sid and a name, with plain accessors only.
 */
package cn.talvetec.zhaobu.a.global.model;

/**
 * Dictionary item (category / tag)
 */
public class Dict {
    /**
     * id and sid are independent fields; neither is derived from the other.
     */
    private int id;
    private String sid;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
