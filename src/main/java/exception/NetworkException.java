/*
 * A checked exception for a failed network request, carrying only a message.
 */
package exception;

/**
 * 网络请求失败（服务器没有返回 200）
 */
public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }
}
