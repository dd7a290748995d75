package com.elnotix.db;

/** 等待计时读写的订单行 */
public class DistanceInfotime extends DistanceInfo {
}
