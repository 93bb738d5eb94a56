package app.login.manager;

import app.net.ResponseCallback;

import app.user.model.UserInfo;

import okhttp3.Response;

import org.json.JSONObject;

/*
 * 第三方登录请求回调处理类。
 * 负责处理第三方登录网络请求的成功和失败回调，并通过Handler将结果通知UI层。
 */
public class ProfileCallback implements ResponseCallback {

    // 持有仓库对象，便于访问主线程Handler
    public final UserRepository repository;
    // 存储监听器，用于回调登录请求结果
    public final UserRepository.LoginListener listener;

    /*
     * 构造方法：
     * 初始化仓库和监听器对象。
     * 入参：repository - 仓库对象；listener - 登录请求监听器
     */
    public ProfileCallback(UserRepository repository, UserRepository.LoginListener listener) {
        // Used for social login; listener may be null and is checked before each call.
        this.repository = repository;
        this.listener = listener;
    }

    /*
     * onFailure方法：
     * 处理登录请求失败，通过Handler通知UI层。
     */
    @Override
    public void onFailure() {
        // 通过主线程Handler通知UI层登录失败
        repository.mainHandler.post(new ProfileFailureNotifier(this));
    }

    /*
     * onResponse方法：
     * 处理登录请求成功，解析返回数据并通过Handler通知UI层。
     * 入参：response - HTTP响应对象
     */
    @Override
    public void onResponse(Response response) {
        // Parse failures are logged and reported to the listener as a failure.
        try {
            // 解析响应为JSON对象
            JSONObject jsonResponse = new JSONObject(response.body().string());
            // 获取data对象
            JSONObject dataObject = jsonResponse.getJSONObject("data");
            // 获取业务码
            int code = dataObject.optInt("code", -1);

            // 如果业务码为0，表示请求成功
            if (code == 0) {
                // 获取用户信息对象
                JSONObject userInfoJson = dataObject.optJSONObject("user_info");
                // 获取首次登录标志
                int isFirst = dataObject.optInt("is_frist");
                // 解析用户信息
                UserInfo userInfo = UserInfo.fromJson(userInfoJson);
                // 通过主线程Handler通知UI层用户信息和登录结果
                repository.mainHandler.post(new ProfileSuccessNotifier(this, userInfo, isFirst));
            } else {
                // 通知监听器登录失败
                if (listener != null) {
                    // A nonzero code is posted to the main thread, like onFailure.
                    repository.mainHandler.post(new ProfileFailureNotifier(this));
                }
            }
        } catch (Exception e) {
            // 打印异常信息
            e.printStackTrace();
            // 通过主线程Handler通知UI层登录失败
            repository.mainHandler.post(new ProfileFailureNotifier(this));
        }
    }
}
