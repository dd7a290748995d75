/*
 * Builds server endpoint URLs by appending a fixed path to the one address getBaseUrl returns.
 * Each getter concatenates on every call and keeps no state, so changing the host means editing
 * getBaseUrl alone. Paths here start below the "sfdjweb/" segment, which the base already
 * contains, unlike URLUtil1 where each path adds it. Several getters here, such as getChaxunUser,
 * getPays, uploadImg, getCheakPhone, getMyFuWu and getCheakQuanma, have no counterpart in
 * URLUtil1.
 */
package com.elnotix.util;

public class URLUtil {

	/**
	 * The base ends with a slash and no path starts with one, so every result has exactly one
	 * separator between them.
	 */
	public static String getBaseUrl() {
		return "https://www.backend.example/sfdjweb/";
	}

	/** 验证码 flag */
	public static String getYanZhengMa() {
		// This path ends in .taction rather than .action, the same as the matching getter in
		// URLUtil1.
		return getBaseUrl() + "user/app-regist.taction";
	}

	/** 查询 合作wu */
	public static String getChaxunUser() {

		return getBaseUrl() + "person/person-selectUserId.action";
	}

	/** 登录 */
	public static String getLogin() {

		return getBaseUrl() + "person/person-login.action";
	}

	/** 充值 */
	public static String getPays() {

		return getBaseUrl() + "pay/alipayapi.action";
	}

	/** 进入主页 全部订单 */
	public static String getOrder() {
		return getBaseUrl() + "orderform/all-order.action";
	}

	/** 新增订单 */
	public static String getAddOrder() {
		return getBaseUrl() + "orderform/repair-order.action";
	}

	/** 获取司机列表 */
	public static String getDriverLists() {

		return getBaseUrl() + "person/search-person.action";
	}

	/** 获取司机详情 */
	public static String getDriverDetail() {

		return getBaseUrl() + "person/look-personInfo.action";

	}

	/** 开工收工 */
	public static String getWorkUp() {

		// Endpoint for changing work status, the value the location listener checks before
		// uploading.
		return getBaseUrl() + "person/person-updateWorkStatus.action";

	}

	/** 抢单列表 */
	public static String getQiangOrder() {
		return getBaseUrl() + "orderform/grab-order-list.action";
	}

	/** 动态配置页面 */
	public static String getStaticPage() {
		return getBaseUrl() + "staticPage/staticPageList.action";
	}

	/** 确认抢单 */
	public static String getRobOrder() {
		return getBaseUrl() + "orderform/grab-order.action";
	}

	/** 订单详情 */
	public static String getOrderDetail() {
		return getBaseUrl() + "orderform/look-orderform.action";
	}

	/** 上传图片 */
	public static String uploadImg() {
		return getBaseUrl() + "orderform/app-updatepic.action";
	}

	/** 交单 */
	public static String getOrderBao() {
		return getBaseUrl() + "orderform/submit-order.action";
	}

	/** http + stattic */
	public static String getHttpPage() {
		// Same staticPage controller as getStaticPage, but a different action.
		return getBaseUrl() + "staticPage/get.action";
	}

	/** 检查手机号是否被注册 */
	public static String getCheakPhone() {
		return getBaseUrl() + "person/person-phoneCheck.action";
	}

	/** 消息中心 */
	public static String getMyMessage() {
		return getBaseUrl() + "personmess/find-list-message.action";
	}

	/** 意见反馈 */
	public static String getFeedBack() {
		return getBaseUrl() + "idea/create.action";
	}

	/** 收入 */
	public static String getInCome() {
		return getBaseUrl() + "account/list-recharge.action";
	}

	/** 提现 */
	public static String getTiXian() {
		return getBaseUrl() + "applyCash/create.action";
	}

	/** 提现列表 */
	public static String getTiXianList() {
		return getBaseUrl() + "applyCash/find.action";
	}

	/** 申请合作 */
	public static String getPartner() {
		return getBaseUrl() + "promoter/find-promoter.action";
	}

	/** 推荐奖励 */
	public static String getTuiInCome() {
		return getBaseUrl() + "promoter/find-promoters.action";
	}

	/** 开始服务 */
	public static String getStartDriver() {
		return getBaseUrl() + "orderform/begin-service.action";
	}

	/** 结束服务 */
	public static String getOverDriver() {
		return getBaseUrl() + "orderform/end-service.action";
	}

	/** 上传gps */
	public static String getGPS_Up() {
		// The location listener posts here with credentials, ids, djKm, onlineStatus and the fix
		// coordinates.
		return getBaseUrl() + "person/up-gps.action";
	}

	/** 获取最近一个订单 */
	public static String getLastOrder() {
		return getBaseUrl() + "orderform/get-ktdata.action";
	}

	/** 未读公告数 */
	public static String getNoticeNum() {
		return getBaseUrl() + "notice/unread-count.action";
	}

	/** 评价 */
	public static String getPersonmess() {
		// Shares its doc comment with getDriverPoint, but this one targets the personmess create
		// action.
		return getBaseUrl() + "personmess/create.action";
	}

	/** 我的服务 */
	public static String getMyFuWu() {
		return getBaseUrl() + "person/person-myService.action";
	}

	/** 评价 */
	public static String getDriverPoint() {
		// Reads driver evaluation details from the driverPoint controller, not personmess.
		return getBaseUrl() + "driverPoint/find-detail-list.action";
	}

	/**
	 * The notice getters and getUpVersionContent use the same paths as URLUtil1, minus its
	 * "sfdjweb/" prefix.
	 */
	public static String getNoticeList() {
		return getBaseUrl() + "notice/list-notice.action";
	}

	public static String getNoticeDetails() {
		return getBaseUrl() + "notice/look-notice.action";
	}

	public static String getNoticeHui() {
		return getBaseUrl() + "noticeReply/create.action";
	}

	public static String getUpVersionContent() {
		return getBaseUrl() + "version/findByItype.action";
	}

	/** 到达目的地 */
	public static String getDaoda() {
		return getBaseUrl() + "orderform/driver-arrive.action";
	}

	/** 已收现金 */
	public static String getYiShouXianJin() {
		// The path uses an underscore, unlike the hyphenated paths around it.
		return getBaseUrl() + "orderform/update_istatus.action";
	}

	/** 手动输入公里数表费 */
	public static String getSendKm() {
		// Pairs with getLastOrder: that one reads the ktdata record and this one writes the
		// manually entered kilometres and fare.
		return getBaseUrl() + "orderform/up-ktdata.action";
	}

	/** 撤单 */
	public static String getChedan() {
			// Cancellation goes through the orderform controller like the other order actions.
			return getBaseUrl() + "orderform/cancel-order.action";
	}

	/** 校验券码 */
	public static String getCheakQuanma() {
		return getBaseUrl() + "password/password-card.action";
	}

	/** 查询实收金额 */
	public static String getGetmoney() {
		// Queries the actual amount received for an order.
		return getBaseUrl() + "orderform/search-orderIstatus.action";
	}
}
