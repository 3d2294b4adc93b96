package cn.talvetec.zhaobu.util;

public class MyConst {

    /**
     * Image sizes for MyTool.getImage.
     */
    public enum Size {
        /**
         * BIG is the only size defined so far.
         */
        BIG
    }
}
