/*
 * Holds a user's devices with each device's music state nested inside, named after the JSON keys.
 * All three types are Serializable, so the nested Music must stay Serializable for a DeviceBean or
 * the whole model to serialise. Device identity rests on device_id alone.
 */
package com.dalnetra.module_base.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户的设备列表：{"user_devices": [...]}
 */
public class DeviceModel implements Serializable {
    private List<DeviceBean> user_devices = new ArrayList<>();

    public List<DeviceBean> getUser_devices() {
        return user_devices;
    }

    public void setUser_devices(List<DeviceBean> user_devices) {
        // Null becomes a fresh empty list, so callers can iterate without a check.
        this.user_devices = user_devices == null ? new ArrayList<>() : user_devices;
    }

    /**
     * One speaker. Two beans are the same device when their device_id is the same, so a saved
     * device is found again in a fresh list.
     */
    public static class DeviceBean implements Serializable {
        private String device_id;
        private String alias;
        private String zone;
        private String status;
        /**
         * Starts as the empty string, and the setter keeps it non-null by turning null into "".
         */
        private String client_id = "";
        private String name;
        private Music music;
        /**
         * Chosen in a device list.
         */
        public boolean select;

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getZone() {
            return zone;
        }

        public void setZone(String zone) {
            this.zone = zone;
        }

        /**
         * "offline", or the device is online.
         */
        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getClient_id() {
            return client_id;
        }

        public void setClient_id(String client_id) {
            this.client_id = client_id == null ? "" : client_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Music getMusic() {
            return music;
        }

        public void setMusic(Music music) {
            this.music = music;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        /**
         * Only device_id counts, so contains, indexOf, remove and HashSet ignore alias, status,
         * music and select. Two beans with the same id but different status are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DeviceBean)) return false;
            return device_id != null && device_id.equals(((DeviceBean) o).device_id);
        }

        @Override
        public int hashCode() {
            // Matches equals: equal ids give equal hashes, and every bean with a null id hashes to
            // 0 while equalling only itself.
            return device_id == null ? 0 : device_id.hashCode();
        }
    }

    /**
     * The device's music membership: not enabled shows the page at redirect_url to open it.
     */
    public static class Music implements Serializable {
        /**
         * False until set.
         */
        private boolean enable;
        private String redirect_url;

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public String getRedirect_url() {
            return redirect_url;
        }

        public void setRedirect_url(String redirect_url) {
            this.redirect_url = redirect_url;
        }
    }
}
