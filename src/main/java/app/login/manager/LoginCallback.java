package app.login.manager;

import android.util.Log;

import app.user.model.UserInfo;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONObject;

/*
 * 编辑资料请求回调处理类。
 * 负责处理编辑资料网络请求的成功和失败回调，成功结果通过Handler通知UI层。
 */
public class LoginCallback implements Callback {

    // 持有仓库对象，便于访问主线程Handler
    public final UserRepository repository;
    // 存储监听器，用于回调请求结果
    public final UserRepository.LoginListener listener;

    /*
     * 构造方法：
     * 初始化仓库和监听器对象。
     * 入参：repository - 仓库对象；listener - 请求监听器
     */
    public LoginCallback(UserRepository repository, UserRepository.LoginListener listener) {
        // Although named for login, this callback handles the edit-profile response posted by
        // editProfile.
        this.repository = repository;
        this.listener = listener;
    }

    /*
     * a方法：
     * 处理请求失败，直接通知监听器。
     * 入参：call - 网络请求对象；e - 失败异常
     */
    @Override
    public void onFailure(Call call, IOException e) {
        // Failure is posted to the main thread, like the response.
        Log.d("vision_tag", new StringBuilder("async network failed, donot ask me why， ").append(e.getMessage()).toString());
        try {
            // 通知监听器请求失败
            if (listener != null) {
                repository.mainHandler.post(listener::onFailure);
            }
        } catch (Exception ex) {
            // 打印异常信息
            ex.printStackTrace();
        }
    }

    /*
     * a方法：
     * 处理请求成功，解析返回数据并通过Handler通知UI层。
     * 入参：call - 网络请求对象；response - HTTP响应对象
     */
    @Override
    public void onResponse(Call call, Response response) {
        // Malformed JSON or a missing "data" object is logged and reported as a failure on the
        // main thread.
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
                // 通过主线程Handler通知UI层用户信息
                repository.mainHandler.post(new LoginSuccessNotifier(this, userInfo, isFirst));
            } else {
                // 通知监听器请求失败
                if (listener != null) {
                    // Posted to the main thread, like the success.
                    repository.mainHandler.post(listener::onFailure);
                }
            }
        } catch (Exception ex) {
            // 打印异常信息
            ex.printStackTrace();
            if (listener != null) {
                repository.mainHandler.post(listener::onFailure);
            }
        }
    }
}
