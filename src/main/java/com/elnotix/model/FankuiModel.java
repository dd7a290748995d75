package com.elnotix.model;

/** 服务规范/报单流程页：与优惠券说明页同为静态页列表的一项（key 为静态页 itype，value 为标题） */
public class FankuiModel extends CouponModel {

	private static final long serialVersionUID = 1L;
}
