/*
 * Checked Throwable carrying a message and a cause; catch (Exception) does not catch it.
 */
package jp.co.solnevan.shiftboard.exception;

public class AppException extends Throwable {

    public AppException(String message, Exception e) {
        super(message, e);
    }
}
