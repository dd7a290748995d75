/*
 * Plain bean for one row of DistanceInfoDao's distance_info table, with its fields in the table's
 * column order. DistanceInfoDao.values turns it into column values and DistanceInfoDao.read fills
 * it from a cursor, so a new field has to be added to the table, COLUMNS, values and read
 * together.
 */
package com.elnotix.db;

/**
 * 计价表中一个订单的一行：距离（米）、上一个坐标、计价规则、等待时间（秒）与费用。
 */
public class DistanceInfo {
	/**
	 * Row id assigned by SQLite AUTOINCREMENT. values never writes it, so it only has a meaning on
	 * objects returned by a read.
	 */
	private int id;
	/**
	 * Unique key that every lookup, update and deleteOrder in DistanceInfoDao matches on.
	 */
	private int orderid;
	/**
	 * Held in a REAL column, so fractional metres survive a save and reload, unlike the INTEGER
	 * price fields.
	 */
	private double distance;
	private double latitude;
	private double longitude;
	private int snum;
	private int wnum;
	private int onum;
	private int wbasicCosts;
	private int obasicCosts;
	private int sprice;
	private int waitingtime;
	private int price_wait;
	private int price_chao;
	private int priceall;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOrderid() {
		return orderid;
	}

	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getSnum() {
		return snum;
	}

	public void setSnum(int snum) {
		this.snum = snum;
	}

	public int getWnum() {
		return wnum;
	}

	public void setWnum(int wnum) {
		this.wnum = wnum;
	}

	public int getOnum() {
		return onum;
	}

	public void setOnum(int onum) {
		this.onum = onum;
	}

	public int getWbasicCosts() {
		return wbasicCosts;
	}

	public void setWbasicCosts(int wbasicCosts) {
		this.wbasicCosts = wbasicCosts;
	}

	public int getObasicCosts() {
		return obasicCosts;
	}

	public void setObasicCosts(int obasicCosts) {
		this.obasicCosts = obasicCosts;
	}

	public int getSprice() {
		return sprice;
	}

	public void setSprice(int sprice) {
		this.sprice = sprice;
	}

	public int getWaitingtime() {
		return waitingtime;
	}

	public void setWaitingtime(int waitingtime) {
		this.waitingtime = waitingtime;
	}

	public int getPrice_wait() {
		return price_wait;
	}

	public void setPrice_wait(int price_wait) {
		this.price_wait = price_wait;
	}

	public int getPrice_chao() {
		return price_chao;
	}

	public void setPrice_chao(int price_chao) {
		this.price_chao = price_chao;
	}

	public int getPriceall() {
		return priceall;
	}

	public void setPriceall(int priceall) {
		this.priceall = priceall;
	}

	/**
	 * Leaves out id, snum, wnum, onum, the two basic-cost fields and sprice.
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName() + "[orderid=" + orderid + ", distance=" + distance + ", lat=" + latitude
				+ ", lng=" + longitude + ", waitingtime=" + waitingtime + ", price_wait=" + price_wait + ", price_chao="
				+ price_chao + ", priceall=" + priceall + "]";
	}
}
