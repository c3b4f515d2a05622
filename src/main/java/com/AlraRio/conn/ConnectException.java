/*
 * Unchecked, so operator methods throw it without declaring it; the tests assert its message.
 */
package com.AlraRio.conn;

/**
 * 打印机连接或操作失败, 消息形如 code|message
 */
public class ConnectException extends RuntimeException {
    public ConnectException(String message) {
        super(message);
    }
}
