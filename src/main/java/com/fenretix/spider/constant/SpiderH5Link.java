/*
 * Holds the base address of the app's web pages and the path of each page, each labelled by the
 * comment above it. Most paths start and end with a slash. NEW_BOY_TASK_LIST, ANNOUNCE_DETAIL,
 * PRIVACY_POLICY, USER_AGREEMENT and HELP_CENTER lack the trailing one, so text appended to them,
 * such as an id 7, gives /helpCenter7 rather than /personal/7.
 */
package com.fenretix.spider.constant;

/**
 * Contains only static string constants; nothing here builds a full address.
 */
public class SpiderH5Link {
    /**
     * The base ends in a slash and each path starts with one, so plain concatenation, such as this
     * base followed by PERSONAL, puts two slashes before personal; drop one side's slash when
     * joining.
     */
    public final static String H5_SHARE = "http://h5.app.example/";
    //***************************H5链接******************************
    //我的-个人信息
    public final static String PERSONAL = "/personal/";
    //我的-我的达人任务列表
    public final static String MY_TASK_LIST = "/my_task_list/";
    //我的-任务明细
    public final static String TASK_DETAIL = "/task_detail/";
    //我的-我的积分
    public final static String INTEGRAL = "/integral/";
    //我的-主页
    public final static String HOME_PAGE = "/home/";
    //我的-地址列表
    public final static String ADDRESS_LIST = "/addressList/";
    //我的-关于我们
    public final static String ABOUT_OUR = "/about/";
    //新手任务
    public final static String NEW_BOY_TASK_LIST = "/new_boy_task_list";
    //任务原稿反馈
    public final static String TASK_ORIGINAL_FEEDBACK = "/task_original_list/";
    //收益结算记录
    public final static String BALANCE_ACCOUNT = "/balance_account/";
    //商品收益记录
    public final static String GOODS_INCOME_DETAIL = "/goodsIncomeDetails/";
    //推荐奖励记录
    public final static String RECOMMEND_REWARD = "/recommendReward/";
    //推荐记录明细
    public final static String RECOMMEND_DETAIL = "/recommendDetails/";
    //商品收益明细列表
    public final static String GOODS_DETAIL = "/goodsIncomeList/";
    //提现明细
    public final static String WITHDRAW_DETAIL = "/withdrawDetails/";
    //公告
    public final static String ANNOUNCE_DETAIL = "/announCementDetails";
    //第三方绑定
    public final static String THIRD_BIND_DATA = "/ThirdBindEdit/";
    //第三方绑定-绑定社交平台列表
    public final static String BIND_SOCIAL_PLATFORM = "/ThirdBindListNew/";
    //第三方绑定-填写需要的信息并提交
    public final static String THIRD_BIND_INFO_INPUT = "/thirdBindAndCommitInfo/";
    //返图全流程-选择支付方式
    public final static String SELECT_PAY_WAY = "/creditCertificationPayDeposit/";
    //返图全流程-样品介绍
    public final static String SAMPLE_INTRODUCE = "/sampleIntroduce/";
    //返图全流程-样品详情
    public final static String SAMPLE_DETAIL = "/sampleDetail/";
    //第一次绑定第三方-数据编辑
    public final static String FIRST_THIRD_BIND_DATA = "/FirstThirdBindEdit/";
    //返图全流程-样品支付结果
    public final static String SAMPLE_PAY_SUCCESS = "/creditCertificationPayDepositResult/";
    //用户认证页面
    public final static String USER_CERTIFICATION = "/authUserInfoResult/";
    //隐私协议
    public final static String PRIVACY_POLICY = "/privacy_policy";
    //用户协议
    public final static String USER_AGREEMENT = "/user_agreement";
    //确认领样
    public final static String CONFIRM_GET_SAMPLE = "/confirmationOfSample/";
    //帮助中心
    public static final String HELP_CENTER = "/helpCenter";

}
