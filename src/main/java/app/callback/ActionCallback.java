package app.callback;

/**
 * Receives the outcome of a request through onSuccess or onError.
 */
public interface ActionCallback {

    /**
     * 请求成功时回调
     */
    void onSuccess();

    /**
     * 请求失败时回调
     * @param code  错误码
     * @param msg   错误信息
     */
    void onError(int code, String msg);
}
