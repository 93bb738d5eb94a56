/*
 * Sends the user-centre requests (the liked-video list, a multipart profile edit and a Facebook or
 * Google login), each paired with a callback object that parses the reply off the main thread.
 * Those callbacks post Runnables through the shared mainHandler, so the listener methods declared
 * at the bottom run on the Android main thread. Callers reach it through the lazily created
 * singleton. The like-list and social-login requests go out through AppUtil's GET helper, while
 * the profile edit builds its own OkHttp POST and enqueues it through the Firebase performance
 * wrapper.
 */
package app.login.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.util.AppUtil;

import com.ev.vision.user.LoginActivity;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import app.net.AppConstants;
import app.user.model.SocialLoginInfo;
import app.user.model.UserInfo;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/*
 * UserRepository仓库，负责用户的登录、信息编辑和点赞列表请求。
 * 通过回调接口将网络请求结果通知UI层，管理用户相关数据。
 */
public class UserRepository {
    // 单例实例，保证全局唯一
    public static UserRepository instance;

    // 用于在主线程回调UI的Handler
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /*
     * 获取UserRepository单例实例的静态方法。
     * 入参：无
     * 返回值：返回唯一的UserRepository实例
     */
    public static synchronized UserRepository getInstance() {
        // Built on the first call; synchronized stops two threads from each creating an instance
        // and its Handler.
        if (instance == null) {
            instance = new UserRepository();
        }
        return instance;
    }

    /*
     * 请求点赞列表的网络接口。
     * 入参：isMerge - 调用方传入的合并标志（请求中固定传1）；listener - 点赞列表请求监听器
     * 返回值：无
     */
    public void requestLikeList(int isMerge, LikeListListener listener) {
        Log.d("reqeustUserLikeList ==", "reqeustUserLikeList");

        // 组装请求参数
        Map<String, String> params = new HashMap<>();

        // 当前用户ID
        if (LoginActivity.currentUser != null) {
            // Appending the String id to an empty StringBuilder turns a null userId into the text
            // "null".
            params.put("user_id", new StringBuilder("").append(LoginActivity.currentUser.userId).toString());
        } else {
            // With no logged-in user the request still goes out, with id 0.
            params.put("user_id", "0");
        }
        // 是否合并列表
        params.put("is_merge", String.valueOf(1));

        // 构建请求并发起网络请求，回调由LikeListCallback处理
        AppUtil.sendGetRequest(AppUtil.buildUrl("/Sun/Usercenter/get_user_feed_like_info", params), new LikeListCallback(this, listener));
    }

    /*
     * 编辑用户资料（可上传头像和昵称）的网络接口。
     * 入参：imageFile - 头像文件；nickname - 新昵称；listener - 请求监听器
     * 返回值：无
     */
    public void editProfile(File imageFile, String nickname, LoginListener listener) {
        // 创建OkHttpClient实例
        OkHttpClient client = new OkHttpClient();

        // 构建multipart表单请求体
        MultipartBody.Builder builder = new MultipartBody.Builder();

        // 设置请求体类型为multipart/form-data
        builder.setType(MultipartBody.FORM);

        // 添加设备相关参数
        builder.addFormDataPart("utdid", AppUtil.utdid);
        builder.addFormDataPart("utdid_backup", AppUtil.utdidBackup);
        builder.addFormDataPart("brand", AppUtil.brand);
        builder.addFormDataPart("model", AppUtil.model);
        builder.addFormDataPart("versionCode", String.valueOf(AppUtil.versionCode));
        builder.addFormDataPart("versionName", AppUtil.versionName);
        builder.addFormDataPart("isWifi", String.valueOf(AppUtil.isWifi));
        builder.addFormDataPart("netType", String.valueOf(AppUtil.netType));

        // 添加用户ID参数
        UserInfo currentUser = LoginActivity.currentUser;
        if (currentUser != null) {
            // user_id is sent only when a user is logged in; otherwise the form has no such part.
            builder.addFormDataPart("user_id", currentUser.userId);
        }

        // 添加昵称参数
        builder.addFormDataPart("nickname", nickname);

        // 添加头像文件参数
        if (imageFile != null) {
            // 封装文件为RequestBody
            String fileName = imageFile.getName();
            // With a null imageFile only the text fields are sent, so the nickname can change
            // without a new avatar.
            MediaType mediaType = MediaType.get("file/*");
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("image", fileName, RequestBody.create(mediaType, imageFile));
            builder.addPart(filePart);
        }

        // 构建请求体
        MultipartBody requestBody = builder.build();

        // 构建请求对象
        Request.Builder requestBuilder = new Request.Builder();
        // apiBaseUrl is joined directly to a path with no leading slash, so it has to end in "/";
        // when it is null the fixed host is used.
        requestBuilder.url(AppConstants.apiBaseUrl != null ? AppConstants.apiBaseUrl + "Sun/Usercenter/edit_user_profile"
                : "https://api.example/Sun/Usercenter/edit_user_profile");
        requestBuilder.method("POST", requestBody);
        // enqueue returns at once; LoginCallback runs later on OkHttp's thread and posts the
        // result to mainHandler.
        Request request = requestBuilder.build();

        // 发起网络请求，回调由LoginCallback处理
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new LoginCallback(this, listener));
    }

    /*
     * 第三方登录（如Facebook/Google）的网络接口。
     * 入参：socialInfo - 第三方登录信息对象；listener - 登录/注册请求监听器
     * 返回值：无
     */
    public void loginWithSocial(SocialLoginInfo socialInfo, LoginListener listener) {
        // 组装请求参数
        Map<String, String> params = new HashMap<>();
        // Stays empty for any loginType other than 1 or 2, and then no id parameter is added
        // either.
        String url = "";
        // Facebook登录
        if (socialInfo.loginType == 1) {
            params.put("facebook_id", socialInfo.socialId);
            url = "/Sun/Usercenter/facebook_login_callback";
            // Google登录
        } else if (socialInfo.loginType == 2) {
            params.put("google_id", socialInfo.socialId);
            url = "/Sun/Usercenter/google_login_callback";
        }
        // 添加头像、邮箱、昵称参数
        params.put("avatar", socialInfo.avatar);
        params.put("email", socialInfo.email);
        params.put("name", socialInfo.name);

        // 构建请求并发起网络请求，回调由ProfileCallback处理
        AppUtil.sendGetRequest(AppUtil.buildUrl(url, params), new ProfileCallback(this, listener));
    }

    /*
     * 登录/编辑资料请求监听器，回调结果到UI层。
     */
    public static abstract class LoginListener {
        /**
         * Called on the main thread by LoginSuccessNotifier or ProfileSuccessNotifier; isFirst is
         * the reply's is_frist value, 0 when the key is absent.
         */
        public abstract void onSuccess(int isFirst, UserInfo userInfo);
        /**
         * Called on the main thread for network errors, nonzero codes and unparsable replies.
         */
        public abstract void onFailure();
    }

    /*
     * 点赞列表请求监听器，回调结果到UI层。
     */
    public static abstract class LikeListListener {
        /**
         * This is the only method; a successful like list reaches the view through
         * LikeListSuccessNotifier's casts, not through this listener.
         */
        public abstract void onFailure();
    }
}
