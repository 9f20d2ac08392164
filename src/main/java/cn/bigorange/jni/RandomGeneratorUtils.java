/*
 * A lazily created singleton that draws uniform integers in an inclusive range from one shared
 * SecureRandom.
 */
package cn.bigorange.jni;

import java.security.SecureRandom;

/**
 * 随机数生成器（原为本地库，这里用 Java 实现）：返回 [low, high] 内均匀分布的整数
 */
public class RandomGeneratorUtils {
    private static volatile RandomGeneratorUtils instance;

    private final SecureRandom random = new SecureRandom();

    private RandomGeneratorUtils() {
    }

    public static RandomGeneratorUtils getInstance() {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // other threads without locking on every call.
        if (instance == null) {
            synchronized (RandomGeneratorUtils.class) {
                if (instance == null) {
                    instance = new RandomGeneratorUtils();
                }
            }
        }
        return instance;
    }

    public int generateRandomNumberMaxInRange(int low, int high) {
        if (low > high) {
            throw new IllegalArgumentException("low > high: " + low + " > " + high);
        }
        // Computed as a long so that wide ranges don't overflow; for example, low=-2147483648 and
        // high=2147483647 give a span of 4294967296.
        long span = (long) high - low + 1;
        if (span <= Integer.MAX_VALUE) {
            // Example: low=5, high=7 gives span 3, so nextInt(3) returns 0..2 and the result is
            // 5..7.
            return low + random.nextInt((int) span);
        }
        // 跨度超过 int 时：在整个 int 范围内取，落在区间外就重取
        while (true) {
            int value = random.nextInt();
            if (value >= low && value <= high) {
                return value;
            }
        }
    }
}
