/*
 * Defines shared event-name strings, plus one permission request code, as constants in a companion
 * object so callers can write XEvent.NAME. Code that publishes an event and code that listens for
 * it agree only through these string values, so a value must stay unique and must not change.
 */
package com.dalnetra.module_base.event

interface XEvent {
    companion object{
        //设备接入（设备添加成功后）
        const val EVENT_DEVICE_STATUS_CHANGE = "event_device_status_change"
        //APP升级提示
        const val EVENT_UPDATE_APK_TIP = "event_update_apk_tip"
        //切换设备
        const val EVENT_SWITCH_DEVICE = "event_switch_device"


        /**
         * Like the other Tuya entries, it has no label; only the string value matters to
         * listeners.
         */
        const val EVENT_TUYA_WIFI_LIST_SELECT = "event_tuya_wifi_list_select"

        /**
         * This is a separate key from EVENT_DEVICE_STATUS_CHANGE, so listeners on one never get
         * the other.
         */
        const val EVENT_TUYA_DEVICE_ACTIVATOR_STATE_CHANGE = "event_tuya_device_activator_state_change"
        const val EVENT_TUYA_PARENT_DEVICE_BIND_SUCCESS = "event_tuya_parent_device_bind_success"
        /**
         * The name is used as it stands; its value is mixed case, and string comparison is
         * case-sensitive.
         */
        const val EVENT_COLSE_PERMISSIONACTIVITY="event_close_permissionActivity"

        //主播焦点变化
        const val EVENT_ANCHOR_FOCUS_NUM= "event_anchor_focus_num"
        /**
         * The value puts "num" before "focus", unlike the constant's name, so copy the value
         * exactly rather than rebuilding it from the name.
         */
        const val EVENT_ANCHOR_FOCUS_NUM_CHANGE= "event_anchor_num_focus_change"
        //关闭该界面主播焦点变化
        const val EVENT_ANCHOR_FOCUS_NUM_CHANGE_TO_HOME= "event_anchor_num_focus_change_to_home"

        //ANCHOR焦点变化
        const val EVENT_ANCHORFRAGMENT_ANCHOR_FOCUS_CHANGE= "event_AnchorFragment_anchor_focus_change"
        //FOCUS焦点变化
        const val EVENT_FOCUSANCHORFRAGMENT_ANCHOR_FOCUS_CHANGE= "event_FocusAnchorFragment_anchor_focus_change"

        //用户协议
        const val EVENT_AGREEMENT= "event_agreement"

        //WiFi选择
        const val EVENT_WIFI_SELECT= "event_wifi_select"
        /**
         * This is distinct from EVENT_WIFI_SELECT; the two values differ only by the "_select"
         * suffix.
         */
        const val EVENT_WIFI= "event_wifi"
        //删除闹钟标记
        const val EVENT_CLOCK_MARK= "event_clock_mark"
        //添加闹钟
        const val EVENT_CLOCK_ADDED= "event_clock_added"
        //添加直播闹钟
        const val EVENT_LIVE_CLOCK_ADDED= "event_live_clock_added"
        //设置直播闹钟日期
        const val EVENT_CLOCK_DATE= "event_clock_date"
        /**
         * This has no label, but it is a separate key from EVENT_LIVE_CLOCK_ADDED and
         * EVENT_CLOCK_DATE.
         */
        const val EVENT_LIVE_CLOCK_UPDATE= "event_live_clock_update"

        //添加指令
        const val EVENT_INSTRUCTION_ADD= "event_instruction_add"

        //编辑指令
        const val EVENT_INSTRUCTION_EDIT= "event_instruction_edit"

        //添加指令条件
        const val EVENT_INSTRUCTION_OPERATION_ADD= "event_instruction_operation_add"

        //编辑指令条件
        const val EVENT_INSTRUCTION_OPERATION_EDIT= "event_instruction_operation_edit"

        //指令开关条件变化
        const val EVENT_INSTRUCTION_TOGGLE_CONDITION_CHANGE= "event_instruction_toggle_condition_change"

        //设置/删除界面传来的播放状态变化
        const val EVENT_MUSIC_STATUS_CHANGE= "event_music_status_change"
        /**
         * Unlike every other member, this is an Int, not an event string.
         */
        const val permissionsRequestCode = 1001
    }
}
