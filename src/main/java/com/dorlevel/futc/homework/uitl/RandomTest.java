/*
 * Returns a random delay from one shared Random: MIN_DELAY plus nextInt(SPAN), where nextInt(SPAN)
 * lies between 0 and 4999.
 */
package com.dorlevel.futc.homework.uitl;

import java.util.Random;

/**
 * 倒计时结束后自动提交前的随机等待，使全班的提交错开，不在同一时刻涌向服务器。
 */
public class RandomTest {

    /** 最短等待（毫秒） */
    private static final int MIN_DELAY = 1000;
    /** 等待的随机跨度（毫秒） */
    private static final int SPAN = 5000;

    private static final Random RANDOM = new Random();

    /**
     * @return 1000 到 5999 之间的随机毫秒数
     */
    public static long getRandomNumber() {
        // For example, nextInt returning 2500 gives a delay of 3500 ms.
        return MIN_DELAY + RANDOM.nextInt(SPAN);
    }
}
