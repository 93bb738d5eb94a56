/*
 * Runnable that LoginCallback posts to the main thread after a code-0 edit-profile reply, carrying
 * the parsed UserInfo and the is_frist flag; run() hands both to LoginListener.onSuccess.
 */
package app.login.manager;

import app.user.model.UserInfo;

/*
 * 编辑资料成功通知器。
 * 网络请求成功后在主线程执行，
 * 通知UI层用户信息和首次登录标志。
 */
public class LoginSuccessNotifier implements Runnable {
    // 用于持有外部回调对象的引用，便于在主线程通知结果
    public final LoginCallback owner;
    // 存储用户信息对象
    public final UserInfo userInfo;
    // 首次登录标志
    public final int isFirst;

    /*
     * 构造方法：
     * 传入回调对象、用户信息和首次登录标志，后续在主线程中通知UI层。
     * 入参：owner - 网络请求回调对象；userInfo - 用户信息；isFirst - 首次登录标志
     */
    public LoginSuccessNotifier(LoginCallback owner, UserInfo userInfo, int isFirst) {
        this.owner = owner;
        this.userInfo = userInfo;
        this.isFirst = isFirst;
    }

    /*
     * run方法：
     * 在主线程回调通知UI层请求成功和用户信息。
     */
    @Override
    public void run() {
        // UserInfo.fromJson never returns null, so this check stops only a notifier built with
        // null; exceptions from onSuccess are swallowed.
        try {
            // 如果用户信息不为空且监听器不为空，则回调UI层处理用户信息
            if (userInfo != null && owner.listener != null) {
                // 通过主线程回调通知UI层用户信息
                owner.listener.onSuccess(isFirst, userInfo);
            }
        } catch (Exception e) {
            // 捕获并忽略通知时可能出现的异常
        }
    }
}
