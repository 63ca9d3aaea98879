/*
 * A location name paired with a selected flag that a list can toggle; the name cannot change after
 * construction.
 */
package com.dalnetra.module_base.model;

/**
 * 设备所在位置（房间）
 */
public class DeviceLocationBean {
    private String name;
    private boolean select;

    public DeviceLocationBean(String name, boolean select) {
        this.name = name;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
