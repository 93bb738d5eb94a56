/*
 * Runnable that ProfileCallback posts to the main thread after a code-0 social-login reply; it
 * carries the UserInfo and is_frist flag and hands them to LoginListener.onSuccess, the same
 * listener type and call the edit-profile path uses.
 */
package app.login.manager;

import app.user.model.UserInfo;

/*
 * 第三方登录请求成功通知器。
 * 网络请求成功后在主线程执行，
 * 通知UI层用户信息和登录结果。
 */
public class ProfileSuccessNotifier implements Runnable {
    // 用于持有外部回调对象的引用，便于在主线程通知登录结果
    public final ProfileCallback callback;
    // 存储用户信息对象
    public final UserInfo userInfo;
    // 首次登录标志
    public final int isFirst;

    /*
     * 构造方法：
     * 传入回调对象、用户信息和首次登录标志，后续在主线程中通知UI层。
     * 入参：callback - 网络请求回调对象；userInfo - 用户信息；isFirst - 首次登录标志
     */
    public ProfileSuccessNotifier(ProfileCallback callback, UserInfo userInfo, int isFirst) {
        this.callback = callback;
        this.userInfo = userInfo;
        this.isFirst = isFirst;
    }

    /*
     * run方法：
     * 在主线程回调通知UI层用户信息和登录结果。
     */
    @Override
    public void run() {
        // Skipped when userInfo or the listener is null; exceptions from onSuccess are caught and
        // dropped.
        try {
            // 如果用户信息不为空且监听器不为空，则回调UI层展示用户信息和登录结果
            if (userInfo != null && callback.listener != null) {
                // 通过主线程回调通知UI层用户信息和登录结果
                callback.listener.onSuccess(isFirst, userInfo);
            }
        } catch (Exception e) {
            // 捕获并忽略通知时可能出现的异常
        }
    }
}
