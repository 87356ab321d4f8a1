package com.dc.bm6_ancel.mvp.model;

/**
 * One trip purpose tag and whether it is chosen.
 */
public class TagBean {
    private String name;
    private boolean checked;

    public TagBean(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
