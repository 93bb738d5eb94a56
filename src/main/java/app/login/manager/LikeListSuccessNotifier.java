/*
 * Runnable posted by LikeListCallback with the parsed list. On the main thread it bypasses
 * LikeListListener, which has no success method, and passes the list to the view through the
 * concrete adapter, its presenter and the fragment.
 */
package app.login.manager;

import app.user.UserLikesFragment;
import app.user.presenter.LikeListCallbackAdapter;

import java.util.ArrayList;

/*
 * 点赞列表请求成功通知器。
 * 网络请求成功后在主线程执行，传递解析后的点赞视频列表，
 * 通知UI层点赞视频列表加载完成。
 */
public class LikeListSuccessNotifier implements Runnable {
    // 用于持有外部回调对象的引用，便于在主线程通知UI层点赞视频列表结果
    public final LikeListCallback callback;
    // 存储解析后的点赞视频列表
    public final ArrayList likeList;

    /*
     * 构造方法：
     * 传入回调对象和解析后的点赞视频列表，后续在主线程中通知UI层。
     * 入参：callback - 网络请求回调对象；likeList - 点赞视频列表
     */
    public LikeListSuccessNotifier(LikeListCallback callback, ArrayList likeList) {
        this.callback = callback;
        this.likeList = likeList;
    }

    /*
     * run方法：
     * 在主线程回调通知UI层点赞视频列表数据。
     */
    @Override
    public void run() {
        // If the listener is not a LikeListCallbackAdapter or the presenter's view is not a
        // UserLikesFragment, the cast throws, the catch drops it and nothing is shown; an empty
        // list is still passed on.
        try {
            // 如果点赞列表不为空且监听器不为空，则回调UI层展示点赞视频列表
            if (likeList != null && callback.listener != null) {
                ((UserLikesFragment) ((LikeListCallbackAdapter) callback.listener).presenter.view).showWorks(likeList);
            }
        } catch (Exception e) {
            // 捕获并忽略通知时可能出现的异常
        }
    }
}
