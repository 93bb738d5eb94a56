/*
 * Runnable that ProfileCallback posts to the main-thread Handler after onFailure, a nonzero code
 * or a parse error; run() calls the LoginListener's onFailure unless the listener is null, and any
 * exception it throws is swallowed.
 */
package app.login.manager;

/*
 * 第三方登录请求失败通知器。
 * 网络请求失败后在主线程执行，
 * 通知UI层登录失败。
 */
public class ProfileFailureNotifier implements Runnable {
    // 用于持有外部回调对象的引用，便于在主线程通知失败结果
    public final ProfileCallback callback;

    /*
     * 构造方法：
     * 传入回调对象，后续在主线程中通知UI层失败结果。
     * 入参：callback - 网络请求回调对象
     */
    public ProfileFailureNotifier(ProfileCallback callback) {
        this.callback = callback;
    }

    /*
     * run方法：
     * 在主线程回调通知UI层登录失败。
     */
    @Override
    public void run() {
        try {
            // 如果监听器不为空，则在主线程回调失败方法，通知UI层登录失败
            if (callback.listener != null) {
                callback.listener.onFailure();
            }
        } catch (Exception e) {
            // 捕获并忽略通知时可能出现的异常
        }
    }
}
