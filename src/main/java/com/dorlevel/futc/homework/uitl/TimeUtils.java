package com.dorlevel.futc.homework.uitl;

import com.dorlevel.futc.homework.global.Keys;

/**
 * 时间工具
 */
public class TimeUtils {

    /** 当前时间（毫秒） */
    public static long getNowTime() {
        return System.currentTimeMillis();
    }

    /**
     * Whether the answers of homework hwid may be shown. Keys.mapIsShowAnswer holds
     * "<time pushed>,<answer minutes>" for homework pushed with an answer time; the answers stay
     * hidden until that time has run out. Homework without an entry shows them.
     */
    public static Boolean isShowAnswer(String hwid) {
        String value = Keys.mapIsShowAnswer.get(hwid);
        if (CommonUtil.isBlank(value) || !value.contains(",")) {
            return true;
        }
        String[] parts = value.split(",");
        try {
            long start = Long.parseLong(parts[0].trim());
            long minutes = Long.parseLong(parts[1].trim());
            return getNowTime() >= start + minutes * 60 * 1000;
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
