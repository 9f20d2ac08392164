package util;

/**
 * 常量
 */
public class Constants {

    /**
     * 生成结果的最大字号（sp），最小字号是 12
     */
    public static final int MAX_TEXT_SIZE = 112;
}
