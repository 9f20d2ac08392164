/*
 * Creates and checks 48-character payment keys bound to this device's ANDROID_ID and a fixed salt.
 * computeKey chains salted and repeated MD5 hashes over the payment time and the device ID.
 * encodeKey hashes that result together with 16 random digits and interleaves the hash and the
 * digits into the key. checkKey splits a 48-character key back into 32 hash characters and 16
 * digits, rehashes and compares, so a key only verifies for the device and time it was made for.
 * isPaid applies the same check to a key stored under "paid_key", using the device-only key from
 * getDeviceKey.
 */
package app.local;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class PaymentKeyUtil {

    private static final String svKey = "YOUR_PAYMENT_SALT";


    public static boolean isPaid(){
        String paidKey = SharedPrefs.getString2("paid_key", "");
        // A well-formed key is always 48 characters, 32 hash plus 16 digits, so any other length
        // fails before any hashing is done.
        if (StringUtils.isBlank(paidKey) || paidKey.length() != 48){
            return false;
        }
        String deviceKey = PaymentKeyUtil.getDeviceKey();
        if (StringUtils.isBlank(deviceKey)){
            return false;
        }
        return PaymentKeyUtil.checkKey(deviceKey, paidKey);
    }


    public static boolean verifyPaymentKey(long paymentTime, String userKey) {
        // The expected raw key is rebuilt from paymentTime and this device's ID, so a key made on
        // another device or for a different timestamp fails checkKey.
        if (StringUtils.isBlank(userKey) || userKey.length() != 48) {
            return false;
        }

        // 将 long 时间转为字符串，参与密钥计算
        String generated = computeKey(paymentTime);

        if (StringUtils.isNotBlank(generated)) {
            return checkKey(generated, userKey);
        }
        return false;
    }

    // 根据设备 ID 计算设备密钥
    public static String getDeviceKey(){
        // When ANDROID_ID is null or blank, the salt alone is hashed, so all such devices share
        // one device key.
        String androidId = DeviceId.getAndroidId();
        if (StringUtils.isNotBlank(androidId)){
            androidId += svKey;
        }else {
            androidId = svKey;
        }
        // Hash chain: MD5 of the ID plus the salt twice, then four more rounds from
        // repeatedHash(…, 3), then MD5 with the salt again, ending in 32 lowercase hex characters.
        String key = md5Salted(androidId, svKey);
        key = repeatedHash(key, 3);
        return md5Salted(key, svKey);
    }

    public static String computeKey(long time) {
        String androidId = DeviceId.getAndroidId();
        if (StringUtils.isNotBlank(androidId)){
            // The time is written as decimal digits ahead of the ID. For example, time 1000 and ID
            // "ab" start the hashed text with "1000ab".
            androidId = time + androidId + svKey;
        }else {
            androidId = time + svKey;
        }
        String key = md5Salted(androidId, svKey);
        key = repeatedHash(key, 3);
        return md5Salted(key, svKey);
    }


    public static byte[] digest2(byte[] data, String type) {
        // Returns the raw digest of data with the named algorithm. Returns null for null or empty
        // data, or for an unknown algorithm name.
        if (data != null && data.length > 0) {
            try {
                MessageDigest digest = MessageDigest.getInstance(type);
                digest.update(data);
                return digest.digest();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 密钥校验方法
     *
     * @param raw     用于计算校验值的原始密钥
     * @param userKey 用户输入的密钥
     * @return 验证结果
     */
    public static boolean checkKey(String raw, String userKey) {
        // The length check must come before splitting, because the loop reads indices up to 47.
        if (StringUtils.isBlank(userKey) || userKey.length() != 48) {
            return false;
        }
        // 密钥str 分解 hash 和 salt
        char[] hash = new char[32];
        char[] salt = new char[16];
        // Group i of three characters holds hash characters 2i and 2i+1 around salt digit i. For
        // example, key[0], key[1] and key[2] become hash[0], salt[0] and hash[1], which reverses
        // encodeKey's layout.
        for (int times = 0; times < 48; times += 3) {
            int index = times / 3;
            hash[index * 2] = userKey.charAt(times);
            hash[index * 2 + 1] = userKey.charAt(times + 2);
            salt[index] = userKey.charAt(times + 1);
        }
        // 用 raw + salt 的 MD5 与密钥中的 hash 比较
        String saltStr = new String(salt);
        // The comparison is case-sensitive against md5Hash's lowercase hex, so a key typed in
        // uppercase fails.
        String checkKey = md5Hash(raw + saltStr);
        if (StringUtils.isNotBlank(checkKey)) {
            return checkKey.equals(new String(hash));
        }
        return false;
    }


    public static void clearPaid(){
        SharedPrefs.remove2("paid_key");
    }




    /**
     * 使用 JDK 的 MessageDigest 计算 MD5
     */
    public static String md5Hash(String input) {
        try {
            // Unlike md5Hex, this method does not test for blank input. A null input ends in the
            // catch and returns an empty string. Text is encoded with the platform default
            // charset.
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(input.getBytes());
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // A byte below 0x10 gives only one hex digit, so the zero prefix keeps the result
                // at exactly 32 characters.
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    sb.append("0").append(hex);
                } else {
                    sb.append(hex);
                }
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    public static String md5Hex(String input) {
        // Blank input returns "" without hashing.
        if (StringUtils.isBlank(input)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] messageDigest = digest.digest(input.getBytes());

            StringBuilder hexString = new StringBuilder(messageDigest.length * 2);
            for (byte b : messageDigest) {
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 将字符串循环 MD5 处理
     *
     * @param input 原始字符串
     * @param times 循环次数
     * @return 共进行 times + 1 轮 MD5 后的 32 位十六进制结果
     */
    public static String repeatedHash(String input, int times) {
        if (StringUtils.isBlank(input)) {
            return "";
        }
        // 第一次 md5：32 位
        String current = md5Hex(input);
        // 中间环节：循环 md5（32 位）
        for (int i = 0; i < times - 1; i++) {
            current = md5Hex(current);
        }

        // 最后再做一次 md5
        String lastRounded = md5Hex(current);

        return lastRounded;
    }

    /**
     * 计算 input + salt 的 MD5，input 为空白时返回空串
     */
    public static String md5Salted(String input, String salt) {
        // Only input is tested for blankness; the salt is appended as given.
        if (StringUtils.isBlank(input)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] messageDigest = digest.digest((input + salt).getBytes());

            StringBuilder hexString = new StringBuilder(messageDigest.length * 2);
            for (byte b : messageDigest) {
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 根据支付时间生成 48 位支付密钥
     */
    public static String generateKey(long paymentTime) {
        // Each call draws new random digits, so one payment time yields many different keys that
        // all verify.
        return encodeKey(computeKey(paymentTime));
    }

    public static String encodeKey(String keyRaw) {
        // The random digits act as the per-key salt that checkKey reads back out of the middle
        // positions.
        Random random = new Random();

        // 16 位随机数字部分（两个随机数拼接，不足时补0）
        StringBuilder keyLength8 = new StringBuilder(16);
        // nextInt(99999999) returns 0 to 99999998, at most 8 digits, so the two parts never exceed
        // 16 characters. For example, 1234567 and 89 give 9 characters, and seven zeros are
        // appended.
        keyLength8.append(random.nextInt(99999999));
        keyLength8.append(random.nextInt(99999999));
        if (keyLength8.length() < 16) {
            for (int i = 0, end = 16 - keyLength8.length(); i < end; i++) {
                keyLength8.append("0");
            }
        }
        String randomPartStr = keyLength8.toString();

        // 以 keyRaw + 随机数部分 计算 MD5
        String base = keyRaw + randomPartStr;
        // Hashing keyRaw plus the padded digits matches checkKey's raw + salt.
        String md5Key = md5Hash(base);

        // md5Hash returns "" only when hashing fails. In that case encodeKey returns "", which
        // generateKey passes on.
        if (StringUtils.isNotBlank(md5Key)) {
            // 48 位：每 3 位一组，依次为 md5Key 的两个字符夹着一位随机数字
            char[] key = new char[48];
            // A position with i % 3 == 0 takes hash character 2*(i/3), 1 takes digit i/3, and 2
            // takes hash character 2*(i/3)+1. For example, i = 4 is the middle of group 1, so it
            // takes digit 1.
            for (int i = 0; i < 48; i++) {
                int idx = i / 3;
                if (i % 3 == 0) {
                    key[i] = md5Key.charAt(idx * 2); // md5Key 偶数下标的字符
                } else if (i % 3 == 1) {
                    key[i] = randomPartStr.charAt(idx);
                } else {
                    key[i] = md5Key.charAt(idx * 2 + 1); // md5Key 奇数下标的字符
                }
            }
            return new String(key);
        } else {
            return "";
        }
    }
}
