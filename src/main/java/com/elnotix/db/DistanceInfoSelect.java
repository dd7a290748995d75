package com.elnotix.db;

/** 计价界面读取的订单行 */
public class DistanceInfoSelect extends DistanceInfo {
}
