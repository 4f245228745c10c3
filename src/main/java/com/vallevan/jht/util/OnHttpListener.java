package com.vallevan.jht.util;

/**
 * HTTP接口
 *
 */
public abstract class OnHttpListener {
    /**
     * 成功回调
     * @param statusCode 状态码
     * @param responseBody 回执主体
     */
    public void onSuccess(int statusCode, String responseBody) {
    }

    /**
     * 失败回调
     * @param statusCode 状态码
     * @param responseBody 回执主体
     * @param error 错误
     */
    public void onFailure(int statusCode, String responseBody,
                   String error) {
    }

    /**
     * 进度回调
     * @param bytesWritten 已完成部分
     * @param totalSize 总共
     * @param count 百分比
     */
    public void onProgress(int bytesWritten, int totalSize, int count) {
    }

    /**
     * 完成事件回调
     */
    public void onFinish() {
    }
}
