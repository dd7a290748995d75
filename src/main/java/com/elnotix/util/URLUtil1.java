/*
 * Builds the same kinds of endpoint URLs as URLUtil, but the base is resolved at each call from
 * SplashActivity.geturl() and every path adds "sfdjweb/" itself. The base must therefore end with
 * a slash and must not already contain that segment, or the segment appears twice. Because nothing
 * is cached, a change in what geturl returns affects every URL built afterwards.
 */
package com.elnotix.util;

import com.elnotix.activity.ui.SplashActivity;

/*****************************************************************
 * 路径管理类
 ****************************************************************/

public class URLUtil1 {

	/** 网址 */
	public static String getBaseUrl() {

		// Whatever geturl returns is used unchanged, and if it returns null, Java string
		// concatenation gives URLs starting with the text "null".
		return SplashActivity.geturl();
	}

	/** 验证码 flag */
	public static String getYanZhengMa() {
		// Keeps the same .taction suffix as URLUtil's getYanZhengMa.
		return getBaseUrl() + "sfdjweb/user/app-regist.taction";
	}

	/** 登录 */
	public static String getLogin() {

		return getBaseUrl() + "sfdjweb/person/person-login.action";
	}

	/** 进入主页 全部订单 */
	public static String getOrder() {
		return getBaseUrl() + "sfdjweb/orderform/all-order.action";
	}

	/** 新增订单 */
	public static String getAddOrder() {
		return getBaseUrl() + "sfdjweb/orderform/repair-order.action";
	}

	/** 获取司机列表 */
	public static String getDriverLists() {

		return getBaseUrl() + "sfdjweb/person/search-person.action";
	}

	/** 获取司机详情 */
	public static String getDriverDetail() {

		return getBaseUrl() + "sfdjweb/person/look-personInfo.action";

	}

	/** 开工收工 */
	public static String getWorkUp() {

		// Work-status endpoint with the same path as URLUtil.getWorkUp, apart from the prefix.
		return getBaseUrl() + "sfdjweb/person/person-updateWorkStatus.action";

	}

	/** 抢单列表 */
	public static String getQiangOrder() {
		return getBaseUrl() + "sfdjweb/orderform/grab-order-list.action";
	}

	/** 确认抢单 */
	public static String getRobOrder() {
		return getBaseUrl() + "sfdjweb/orderform/grab-order.action";
	}

	/** 订单详情 */
	public static String getOrderDetail() {
		return getBaseUrl() + "sfdjweb/orderform/look-orderform.action";
	}

	/** 交单 */
	public static String getOrderBao() {
		return getBaseUrl() + "sfdjweb/orderform/submit-order.action";
	}

	/** http + stattic */
	public static String getHttpPage() {
		// URLUtil also has getStaticPage on this controller; this class only has the get action.
		return getBaseUrl() + "sfdjweb/staticPage/get.action";
	}

	/** 意见反馈 */
	public static String getFeedBack() {
		return getBaseUrl() + "sfdjweb/idea/create.action";
	}

	/** 收入 */
	public static String getInCome() {
		return getBaseUrl() + "sfdjweb/account/list-recharge.action";
	}

	/** 提现 */
	public static String getTiXian() {
		// There is no withdrawal-list getter here, unlike URLUtil's getTiXianList.
		return getBaseUrl() + "sfdjweb/applyCash/create.action";
	}

	/** 申请合作 */
	public static String getPartner() {
		return getBaseUrl() + "sfdjweb/promoter/find-promoter.action";
	}

	/** 推荐奖励 */
	public static String getTuiInCome() {
		return getBaseUrl() + "sfdjweb/promoter/find-promoters.action";
	}

	/** 开始服务 */
	public static String getStartDriver() {
		return getBaseUrl() + "sfdjweb/orderform/begin-service.action";
	}

	/** 结束服务 */
	public static String getOverDriver() {
		return getBaseUrl() + "sfdjweb/orderform/end-service.action";
	}

	/** 上传gps */
	public static String getGPS_Up() {
		// The same GPS upload path as URLUtil.getGPS_Up, but it resolves against the runtime base.
		return getBaseUrl() + "sfdjweb/person/up-gps.action";
	}

	/** 获取最近一个订单 */
	public static String getLastOrder() {
		return getBaseUrl() + "sfdjweb/orderform/get-ktdata.action";
	}

	/** 未读公告数 */
	public static String getNoticeNum() {
		return getBaseUrl() + "sfdjweb/notice/unread-count.action";
	}

	/** 获取公告list */
	public static String getNoticeList() {
		return getBaseUrl() + "sfdjweb/notice/list-notice.action";
	}

	/** 获取公告详情 */
	public static String getNoticeDetails() {
		return getBaseUrl() + "sfdjweb/notice/look-notice.action";
	}

	/** 回复 */
	public static String getNoticeHui() {
		return getBaseUrl() + "sfdjweb/noticeReply/create.action";
	}

	/** 获取更新版本 */
	public static String getUpVersionContent() {
		// Version lookup; the caller supplies any type parameter that findByItype expects.
		return getBaseUrl() + "sfdjweb/version/findByItype.action";
	}

	/** 到达目的地 */
	public static String getDaoda() {
		return getBaseUrl() + "sfdjweb/orderform/driver-arrive.action";
	}

	/** 已收现金 */
	public static String getYiShouXianJin() {
		// The underscore path is kept here too, so both classes reach the same action.
		return getBaseUrl() + "sfdjweb/orderform/update_istatus.action";
	}

	/** 手动输入公里数表费 */
	public static String getSendKm() {
		return getBaseUrl() + "sfdjweb/orderform/up-ktdata.action";
	}

	/** 撤单 */
	public static String getChedan() {
		// Order cancellation, matching URLUtil.getChedan.
		return getBaseUrl() + "sfdjweb/orderform/cancel-order.action";
	}

	/** 查询实收金额 */
	public static String getGetmoney() {
		// Last getter here, and the same query as URLUtil.getGetmoney under the runtime base.
		return getBaseUrl() + "sfdjweb/orderform/search-orderIstatus.action";
	}
}
