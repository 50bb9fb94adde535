/*
 * Holds the server addresses the request classes send their calls to, as string constants built
 * once when the class is first loaded. Two base addresses come from JVM system properties and fall
 * back to built-in defaults. Every endpoint is one of these bases followed by a relative path.
 * Most endpoints use the main API base; only the two RDO verification and payment-confirmation
 * entries use the separate RDO base. The constants are static final and computed at load time, so
 * a property must be set before anything touches this class, or the default stays in effect for
 * the rest of the process.
 */
package com.telsario.chatreader.http;

/**
 * 接口地址
 */
public class HttpComm {
	/**
	 * Base for the RDO verification-code and payment-confirmation endpoints only. Static fields
	 * are initialised in the order they appear, so both bases must stay declared above every
	 * constant that concatenates them. If they were moved below, those constants would be built
	 * while the base is still null and would start with the text "null". An override value needs
	 * its own trailing slash, since paths are appended with no separator.
	 */
	private static final String RDO_HOST = System.getProperty("chatreader.rdo.host", "http://rdo.payment.example/");
	private static final String HOST = System.getProperty("chatreader.host", "http://api.reader.example/");


	/**
	 * 登录
	 */
	public static final String LOGIN_URL = HOST + "user/login.aspx";
	/**
	 * 注册
	 */
	public static final String REGISTER_URL = HOST + "User/I/BindPhone.aspx";
	/**
	 * 作者信息
	 */
	public static final String USER_INFO_URL = HOST + "User/Detail.aspx";
	/**
	 * 作者打赏
	 */
	public static final String REWARD_URL = HOST + "User/Order/Present.aspx";
	
	/**
	 * 充值记录
	 */
	public static final String ADDMONEY_URL = HOST + "User/Order/List.aspx";
	/**
	 * 支付宝回调 
	 */
	public static final String ALIPAY_CALLBACK = HOST + "User/Order/Alipay/Notify_2_0.aspx";

	/**
	 * 用户打赏排行榜
	 */
	public static final String USER_REWARD_RANK_URL = HOST + "Rank/User/List.aspx";

	/**
	 * 作品打赏排行榜
	 */
	public static final String NOVEL_REWARD_RANK_URL = HOST + "Rank/Novel/List.aspx";

	/**
	 * 打赏列表
	 */
	public static final String REWARD_LIST_URL = HOST + "Rank/Novel/List.aspx";

	/**
	 * 作者打赏排行榜
	 */
	public static final String AUTHOR_REWARD_RANK_URL = HOST + "Rank/Author/List.aspx";
	/**
	 * 热心读者 签到
	 */
	public static final String ONLINE_URL = HOST + "User/Push/Present/Online.aspx";
	/**
	 * 热心读者 签退
	 */
	public static final String OFFLINE_URL = HOST + "User/Push/Present/Offline.aspx";
	/**
	 * 作者粉丝
	 */
	public static final String GETFANS_URL = HOST + "User/Fans/List.aspx";
	/**
	 * 作者关注
	 */
	public static final String ADDFOLLOWER_URL = HOST + "User/Follower/Add.aspx";
	/**
	 * 作者取消关注
	 */
	public static final String CANCELFOLLOWER_URL = HOST + "User/Follower/Cancel.aspx";
	
	/**
	 * 关注列表
	 */
	public static final String GETFOLLOWER_URL = HOST + "User/Follower/List.aspx";

	/**
	 * 版本检测
	 */
	public static final String VERSON_CHECK_URL = HOST + "User/VersionCheck.aspx";
	/**
	 * 作品详情
	 */
	public static final String BOOK_DETAIL_URL = HOST + "Product/Detail.aspx";
	/**
	 * 目录列表
	 */
	public static final String CHAPTER_LIST_URL = HOST + "Product/Chapter/List.aspx";

	/**
	 * 章节详情
	 */
	public static final String CHAPTER_DETAIL_URL = HOST + "Product/Chapter/Detail.aspx";

	/**
	 * 订单详情
	 */
	public static final String ORDER_DERAIL_URL = HOST + "User/Order/Detail.aspx";

	/**
	 * 章节阅读记录上传
	 */
	public static final String READRECORD_LIST_URL = HOST + "Product/Chapter/ReadRecordList.aspx";

	
	
	/**
	 * 书架列表
	 */
	public static final String BOOKMARK_LIST_URL = HOST + "User/Bookmark/List.aspx";
	/**
	 * 书架删除
	 */
	public static final String BOOKMARK_DELETE_URL = HOST + "User/Bookmark/Delete.aspx";
	/**
	 * 作品评论列表
	 * 
	 */
	public static final String COMMENT_LIST_URL = HOST + "Product/Comment/List.aspx";
	/**
	 * 作品评论发送
	 * 
	 */
	public static final String COMMENT_URL = HOST + "Product/Comment/Send.aspx";
	/**
	 * 作品评论详情
	 */
	public static final String COMMENT_DETAIL_URL = HOST + "Product/Comment/Detail.aspx";
	/**
	 * 评论回复列表
	 */
	public static final String REPLY_COMMENT_LIST_URL = HOST + "Product/Comment/Reply/List.aspx";
	/**
	 * 评论回复发送
	 */
	public static final String REPLY_COMMENT_URL = HOST + "Product/Comment/Reply/Send.aspx";

	/**
	 * 点赞
	 */
	public static final String PRAISE_URL = HOST + "Product/Comment/Good/ModifyStatus.aspx";
	/**
	 * 点赞列表
	 */
	public static final String PRAISE_LIST_URL = HOST + "Product/Comment/Good/List.aspx";
	/**
	 * 登陆人修改昵称
	 */
	public static final String CHANGE_NICKNAME_URL = HOST + "User/I/UpdateNickName.aspx";
	/**
	 * 登陆人修改个人介绍
	 */
	public static final String CHANGE_INTRODUCE_URL = HOST + "User/I/UpdateIntroduce.aspx";
	/**
	 * 登陆人修改性别
	 */
	public static final String CHANGE_SEX_URL = HOST + "User/I/UpdateSex.aspx";
	/**
	 * 登陆人修改头像
	 */
	public static final String CHANGE_ICON_URL = HOST + "User/I/UpdateIcon.aspx";
	/**
	 * 登陆人修改城市
	 */
	public static final String CHANGE_CITY_URL = HOST + "User/I/UpdateCity.aspx";
	/**
	 * 书架添加
	 */
	public static final String BOOKMARK_ADD_URL = HOST + "User/Bookmark/Add.aspx";
	/**
	 * 获取个人信息
	 */
	public static final String GET_USERINFO_URL = HOST + "User/I/Detail.aspx";
	/**
	 * 忘记密码
	 */
	public static final String FORGETPWD_URL = HOST + "User/I/ForgetPwd.aspx";
	/**
	 * 收费列表请求
	 */
	public static final String GET_FEE_LIST_URL = HOST + "user/order/feelist.aspx";
	
	
	public static final String SERVICE_SYSTEM_TIME = HOST +"/Product/GetTime.aspx";

	/**
	 * Verification-code address on the main API base. It is separate from CONN_RDO_GETVERCODE
	 * below, which is built from the RDO base and so follows the other property.
	 */
	public static final String GET_VCODE_URL = HOST + "User/ValidateCode.aspx";

	/**
	 * 请求rdo验证码地址
	 */
	public static final String CONN_RDO_GETVERCODE = RDO_HOST + "VerificationCode.aspx";
	
	/**
	 * 提交验证码
	 */
	public static final String CONN_RDO_SUBCODE = RDO_HOST + "ConfirmPayment.aspx";
	
	/**
	 * 小说列表
	 */
	public static final String GET_NOVEL_LIST_URL = HOST + "Product/List.aspx";
	/**
	 * 目录首页分类列表
	 */
	public static final String RECOMMENT_CLASS_URL = HOST + "Product/Recommend/Class/List.aspx";
	/**
	 * 目录首页数据列表
	 */
	public static final String RECOMMENT_LIST_URL = HOST + "Product/Recommend/List.aspx";

	/**
	 * 提交打赏订单
	 */
	public static final String GET_PAY_ODER_URL = HOST + "User/Order/Generate.aspx";
	
	/**
	 * 得到道具列表
	 */
	public static final String REWARD_PROPS_LIST_URL = HOST + "Product/Props/List.aspx";
	
	
	/**
	 * 得到消费记录列表
	 */
	public static final String COSTLIST_URL = HOST + "User/Order/ConsumeList.aspx";
	
	
	/**
	 * 检测更新
	 */
	public static final String IS_BOOK_UPDATE_URL = HOST + "Product/CheckList.aspx";
	
	/**
	 * 得到个推sync
	 */
	public static final String GETUISYNC_URL = HOST + "User/GeTuiSync.aspx";
	
	/**
	 * 热门搜索关键词
	 */
	public static final String GETKEYWORDS_URL = HOST + "Product/HotSearch/List.aspx";
	
	/**
	 * 打赏道具列表
	 */
	public static final String REWARD_TYPE_LIST_URL = HOST + "product/props/shortcutlist.aspx";
	
	/**
	 * 消息提醒列表
	 */
	public static final String REMIND_LIST_URL = HOST + "User/Remind/List.aspx";
	
	/**
	 * 	消息提醒未读数
	 */
	public static final String UNREAD_REMIND_COUNTS_URL = HOST + "User/Remind/GetUnReadCount.aspx";
	
	/**
	 * 用户二维码登录确认接口
	 */
	public static final String QRCODE_LOGIN_URL = HOST + "User/Auth/Qr/ConfirmLogin.aspx";
	
	/**
	 * 用户二维码登录等待确认接口
	 */
	public static final String QRCODE_STATE_URL = HOST + "User/Auth/Qr/ConfirmWait.aspx";
	
	/**
	 * 用户二维码登录扫描接口
	 */
	public static final String QRCODE_SCANNER_URL = HOST + "User/Auth/Qr/Scanning.aspx";
	/**
	 *第三方登录
	 */
	public static final String THIRD_AUTH_LOGIN_URL = HOST + "User/Auth/Login.aspx";
	/**
	 *授权注册
	 */
	public static final String THIRD_AUTH_REGISTER_URL = HOST + "User/Auth/SecondReg.aspx";
	/**
	 *授权三方绑定
	 */
	public static final String THIRD_BIND_URL = HOST + "User/Auth/List.aspx";
	
	/**
	 * 红包列表
	 */
	public static final String REDPACKET_LIST = HOST +"/RedPacket/List.aspx";
	
	/**
	 * 红包详情
	 */
	public static final String REDPACKET_DETAIL = HOST +"/RedPacket/Detail.aspx";
	
	/**
	 * 打开红包
	 */
	public static final String REDPACKET_OPEN = HOST +"/RedPacket/Open/Update.aspx";
	
	/**
	 * 打开的红包列表
	 */
	public static final String REDPACKET_OPEN_LIST = HOST +"/RedPacket/Open/List.aspx";
	
	/**
	 * 发送红包的用户列表
	 */
	public static final String REDPACKET_USER_LIST = HOST +"/RedPacket/User/List.aspx";
	
	/**
	 * 
	 *微信回调
	 */
	public static final String WEICHAT_CALLBACK_URL = HOST + "User/Order/WeChat/Notify.aspx";
}
