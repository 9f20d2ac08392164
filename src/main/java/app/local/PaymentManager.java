/*
 * Tracks one paid period of a year from a payment timestamp and a matching key in the MMKV store,
 * so MmkvHelper.init2 must have run first. recordPayment stores the current time and a key
 * generated from it. getPaymentStatus reads both back, verifies the key against the time on this
 * device, and compares the elapsed time with one year.
 */
package app.local;

import android.content.Context;

public class PaymentManager {

    // 支付有效状态枚举
    public enum PaymentStatus {
        NEVER_PAID,  // 从未支付
        EXPIRED,      // 已过期
        VALID         // 有效
    }

    // 一年的毫秒数（365天 * 24小时 * 60分 * 60秒 * 1000毫秒）
    private static final long ONE_YEAR_MILLIS = 365L * 24 * 60 * 60 * 1000;

    /**
     * The context argument is not used.
     */
    public PaymentManager(Context context) {

    }


    /**
     * 获取当前支付状态
     */
    public PaymentStatus getPaymentStatus() {
        long paymentTime = MmkvHelper.getLong("payment_time", -1);
        // Covers the -1 default returned when no payment was ever recorded.
        if (paymentTime <= 0) {
            return PaymentStatus.NEVER_PAID;
        }


        // 验证密钥与支付时间戳是否匹配
        String keyStr = MmkvHelper.getString("payment_key", null);
        if (StringUtils.isBlank(keyStr)) {
            return PaymentStatus.NEVER_PAID;
        }
        // A time with no matching key, or data from another device, fails here and counts as never
        // paid.
        if (!PaymentKeyUtil.verifyPaymentKey(paymentTime ,keyStr)){
            return PaymentStatus.NEVER_PAID;
        }
        long currentTime = System.currentTimeMillis();
        // A clock set earlier than the stored payment makes this difference negative, which counts
        // as never paid.
        long timeDiff = currentTime - paymentTime;

        // 当前时间早于支付时间，直接判为无效
        if (timeDiff < 0) {
            return PaymentStatus.NEVER_PAID;
        }

        // 如果当前时间超过支付时间一年，则已过期
        if (timeDiff <= ONE_YEAR_MILLIS) {
            // The boundary is inclusive: exactly 365 days after payment is still VALID, and one
            // millisecond more is EXPIRED.
            return PaymentStatus.VALID;
        } else {
            return PaymentStatus.EXPIRED;
        }
    }

    public long getPaymentTime() {
        return MmkvHelper.getLong("payment_time", -1L);
    }


    /**
     * 以当前系统时间记录一次支付行为。
     */
    public void recordPayment() {
        // The same timestamp is both stored and hashed into the key, so the two always verify
        // together.
        long currentTime = System.currentTimeMillis();
        MmkvHelper.putLong("payment_time", currentTime);
        // 根据“当前系统时间”生成密钥，后续依此判断时间一致性
        String key = PaymentKeyUtil.generateKey(currentTime);
        MmkvHelper.putString("payment_key", key);
    }
}
