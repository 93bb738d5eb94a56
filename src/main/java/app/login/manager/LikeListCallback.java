package app.login.manager;

import app.feed.model.FeedVideo;
import app.net.ResponseCallback;

import okhttp3.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 点赞列表请求回调处理类。
 * 负责处理点赞列表网络请求的成功和失败回调，并通过Handler将结果通知UI层。
 */
public class LikeListCallback implements ResponseCallback {

    // 持有仓库对象，便于访问主线程Handler
    public final UserRepository repository;
    // 存储监听器，用于回调点赞视频列表请求结果
    public final UserRepository.LikeListListener listener;

    /*
     * 构造方法：
     * 初始化仓库和监听器对象。
     * 入参：repository - 仓库对象；listener - 点赞视频列表请求监听器
     */
    public LikeListCallback(UserRepository repository, UserRepository.LikeListListener listener) {
        // Listener may be null; every notification path checks it before calling.
        this.repository = repository;
        this.listener = listener;
    }

    /*
     * onFailure方法：
     * 处理点赞视频列表请求失败，通过Handler通知UI层。
     */
    @Override
    public void onFailure() {
        // 通过主线程Handler通知UI层点赞视频列表请求失败
        repository.mainHandler.post(new LikeListFailureNotifier(this));
    }

    /*
     * onResponse方法：
     * 处理点赞视频列表请求成功，解析返回数据并通过Handler通知UI层。
     * 入参：response - HTTP响应对象
     */
    @Override
    public void onResponse(Response response) {
        // A body that is not JSON or lacks a "data" object lands in the outer catch, which
        // reports failure to the listener.
        try {
            // 解析响应为JSON对象
            JSONObject jsonResponse = new JSONObject(response.body().string());
            // 获取data对象
            JSONObject dataObject = jsonResponse.getJSONObject("data");
            // 获取业务码
            int code = dataObject.optInt("code", -1);

            // 如果业务码为0，表示请求成功
            if (code == 0) {
                // 获取点赞视频列表数组
                JSONArray likeListArray = dataObject.optJSONArray("like_feed_list");
                // 创建点赞视频列表对象
                ArrayList<FeedVideo> likeList = new ArrayList<>();
                // 如果点赞视频列表数组不为空，则遍历并解析每条点赞视频数据
                if (likeListArray != null) {
                    // A bad element stops the loop but keeps the items parsed so far, so a partial
                    // list is still posted as success.
                    try {
                        int len = likeListArray.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject likeVideoObject = likeListArray.getJSONObject(i);
                            likeList.add(FeedVideo.fromJson(likeVideoObject));
                        }
                    } catch (Exception e) {
                    }
                }
                // 通过主线程Handler通知UI层点赞视频列表请求成功
                repository.mainHandler.post(new LikeListSuccessNotifier(this, likeList));
            } else {
                // 通知监听器点赞视频列表请求失败
                if (listener != null) {
                    // A nonzero or missing code (optInt defaults to -1) is posted to the main
                    // thread, like onFailure.
                    repository.mainHandler.post(new LikeListFailureNotifier(this));
                }
            }
        } catch (Exception e) {
            // 打印异常信息
            e.printStackTrace();
            repository.mainHandler.post(new LikeListFailureNotifier(this));
        }
    }
}
