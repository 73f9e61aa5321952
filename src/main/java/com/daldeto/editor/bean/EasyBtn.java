/*
 * Immutable pair of a drawable resource id and a string value, describing one button shown in a
 * popup.
 */
package com.daldeto.editor.bean;

/**
 * 弹框中的按钮: 图标和对应的值
 */
public class EasyBtn {
    private int normalRes;
    private String info;

    public EasyBtn(int normalRes, String info) {
        this.normalRes = normalRes;
        this.info = info;
    }

    public int getNormalRes() {
        return normalRes;
    }

    public String getInfo() {
        return info;
    }
}
