package com.dorlevel.futc.homework.uitl;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

/**
 * 校验与格式化
 */
public class Validate {

    /** null、空串或只有空白 */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Address of an image: http(s) addresses and local files stay as they are, a server path is
     * put under Const.schoolUrl.
     */
    public static String getPath(String path) {
        if (isEmpty(path)) {
            return "";
        }
        path = path.trim();
        if (path.startsWith("http") || new File(path).exists()) {
            return path;
        }
        return Const.schoolUrl + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** 分数显示：空为 "0"，去掉多余的小数 0（"85.0" → "85"，"92.50" → "92.5"） */
    public static String getScore(String newScores) {
        if (isEmpty(newScores)) {
            return "0";
        }
        try {
            return new BigDecimal(newScores.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return newScores;
        }
    }
}
