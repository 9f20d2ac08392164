package tools;

import java.io.File;

/**
 * 安装前让安装程序可以读取安装包
 */
public class ApkFileUtils {

    /**
     * Makes the file readable by every user, because ownerOnly is false. A missing file is
     * skipped.
     */
    public static void prepareForInstall(String apkPath) {
        File apk = new File(apkPath);
        if (apk.exists()) {
            apk.setReadable(true, false);
        }
    }
}
