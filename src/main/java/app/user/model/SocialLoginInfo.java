package app.user.model;

/**
 * 用于存储第三方登录信息的数据类（类型、社交ID、昵称、头像、邮箱）。
 * 负责在登录流程中传递第三方账号信息，辅助登录与注册。
 */
public class SocialLoginInfo {  // 用于封装第三方登录信息

    // ========== 成员变量 ==========

    /** 登录类型（1为Facebook，2为Google） */
    public int loginType;

    /** 社交账号唯一ID（如Facebook_id、Google_id） */
    public String socialId;

    /** 用户昵称 */
    public String name;

    /** 用户头像URL */
    public String avatar;

    /** 用户邮箱 */
    public String email;
}
