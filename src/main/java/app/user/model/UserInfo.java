/*
 * Holds a user's id, nickname and avatar, filled by fromJson from the "user_info" object of the
 * login and profile replies.
 */
package app.user.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用于存储和传递登录用户信息的数据类（用户ID、昵称、头像）。
 * 负责在应用内传递用户基本信息，解析JSON数据为用户对象。
 */
public class UserInfo implements Serializable {  // Serializable接口支持对象序列化

    // ========== 成员变量 ==========

    /** 用户唯一标识 */
    public String userId;

    /** 用户昵称 */
    public String nickname;

    /** 用户头像URL */
    public String avatar;

    /**
     * 静态方法：解析JSON对象为UserInfo实例
     * @param jsonObject 包含用户信息的JSONObject
     * @return 解析后的UserInfo对象
     */
    public static UserInfo fromJson(JSONObject jsonObject) {
        // fromJson always returns a new object, never null; with a null jsonObject every field
        // stays null.
        UserInfo userInfo = new UserInfo();  // 创建新的UserInfo对象
        if (jsonObject != null) {  // 判断JSON对象是否存在
            // 从JSON中提取并赋值各属性
            userInfo.userId = jsonObject.optString("id");
            userInfo.nickname = jsonObject.optString("nickname");
            userInfo.avatar = jsonObject.optString("avatar");
            String email = jsonObject.optString("email");
            String source = jsonObject.optString("source_type");
            int status = jsonObject.optInt("status");
            String createTime = jsonObject.optString("create_time");
            // 注意：email、source、status、createTime虽然解析了，但未赋值到字段
        }
        return userInfo;  // 返回解析后的对象
    }
}
