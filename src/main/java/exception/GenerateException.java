/*
 * A checked exception that carries only a message and adds no fields.
 */
package exception;

/**
 * 生成随机数失败：消息就是给用户看的提示
 */
public class GenerateException extends Exception {

    public GenerateException(String message) {
        super(message);
    }
}
