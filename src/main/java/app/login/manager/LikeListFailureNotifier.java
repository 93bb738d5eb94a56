/*
 * Runnable that LikeListCallback posts to the main-thread Handler after onFailure, a nonzero or
 * missing code, or a parse error; run() calls the listener's onFailure unless the listener is
 * null, and any exception it throws is swallowed.
 */
package app.login.manager;

/*
 * 点赞列表请求失败通知器。
 * 网络请求失败后在主线程执行，
 * 通知UI层点赞列表加载失败。
 */
public class LikeListFailureNotifier implements Runnable {
    // 用于持有外部回调对象的引用，便于在主线程通知失败结果
    public final LikeListCallback callback;

    /*
     * 构造方法：
     * 传入回调对象，后续在主线程中通知UI层点赞列表加载失败。
     * 入参：callback - 网络请求回调对象
     */
    public LikeListFailureNotifier(LikeListCallback callback) {
        this.callback = callback;
    }

    /*
     * run方法：
     * 在主线程回调通知UI层点赞列表加载失败。
     */
    @Override
    public void run() {
        try {
            // 如果监听器不为空，则在主线程回调失败方法，通知UI层点赞列表加载失败
            if (callback.listener != null) {
                callback.listener.onFailure();
            }
        } catch (Exception e) {
            // 捕获并忽略通知时可能出现的异常
        }
    }
}
