/*
 * Generic row with ten String slots, three int slots and a company type id. Every accessor reads
 * or writes one slot with no checks, so callers must agree on what each slot holds for a given
 * use. Because the slots are numbered rather than named, swapping two setter calls moves values
 * with no compile error.
 */
package cn.talvetec.zhaobu.common.model;

/**
 * Generic row; the meaning of each slot depends on the caller
 */
public class CommonModel {
    /**
     * String slots are null until set, so code that reads them must handle null.
     */
    private String paramStr1;
    private String paramStr2;
    private String paramStr3;
    private String paramStr4;
    private String paramStr5;
    private String paramStr6;
    private String paramStr7;
    private String paramStr8;
    private String paramStr9;
    private String paramStr10;
    /**
     * Int slots default to 0, so an unset slot cannot be told apart from a stored 0.
     */
    private int paramInt1;
    private int paramInt2;
    private int paramInt3;
    /**
     * Named apart from the numbered slots, and held as a String like the same field on Pic_M and
     * Pur_M.
     */
    private String comType1Id;

    public String getParamStr1() {
        return paramStr1;
    }

    public void setParamStr1(String paramStr1) {
        this.paramStr1 = paramStr1;
    }

    public String getParamStr2() {
        return paramStr2;
    }

    public void setParamStr2(String paramStr2) {
        this.paramStr2 = paramStr2;
    }

    public String getParamStr3() {
        return paramStr3;
    }

    public void setParamStr3(String paramStr3) {
        this.paramStr3 = paramStr3;
    }

    public String getParamStr4() {
        return paramStr4;
    }

    public void setParamStr4(String paramStr4) {
        this.paramStr4 = paramStr4;
    }

    public String getParamStr5() {
        return paramStr5;
    }

    public void setParamStr5(String paramStr5) {
        this.paramStr5 = paramStr5;
    }

    public String getParamStr6() {
        return paramStr6;
    }

    public void setParamStr6(String paramStr6) {
        this.paramStr6 = paramStr6;
    }

    public String getParamStr7() {
        return paramStr7;
    }

    public void setParamStr7(String paramStr7) {
        this.paramStr7 = paramStr7;
    }

    public String getParamStr8() {
        return paramStr8;
    }

    public void setParamStr8(String paramStr8) {
        this.paramStr8 = paramStr8;
    }

    public String getParamStr9() {
        return paramStr9;
    }

    public void setParamStr9(String paramStr9) {
        this.paramStr9 = paramStr9;
    }

    public String getParamStr10() {
        return paramStr10;
    }

    public void setParamStr10(String paramStr10) {
        this.paramStr10 = paramStr10;
    }

    public int getParamInt1() {
        return paramInt1;
    }

    public void setParamInt1(int paramInt1) {
        this.paramInt1 = paramInt1;
    }

    public int getParamInt2() {
        return paramInt2;
    }

    public void setParamInt2(int paramInt2) {
        this.paramInt2 = paramInt2;
    }

    public int getParamInt3() {
        return paramInt3;
    }

    public void setParamInt3(int paramInt3) {
        this.paramInt3 = paramInt3;
    }

    public String getComType1Id() {
        return comType1Id;
    }

    public void setComType1Id(String comType1Id) {
        this.comType1Id = comType1Id;
    }
}
