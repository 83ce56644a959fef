/*
 * Serializable bean that carries location data back to a web app: two points, an accuracy, and
 * country, province and city names, all null until set.
 */
package com.eltetec.widgets.webapp;

import java.io.Serializable;

/**
 * The located point, the point the user picked, and the region, handed back to a web app.
 */
public class WebLocationInfo implements Serializable {
	/**
	 * The two points are kept separately, so the picked point can differ from the located one.
	 */
	private WebLocationPoint firstPoint;
	private WebLocationPoint selectPoint;
	/**
	 * Boxed Float, so an unknown accuracy stays null rather than 0.
	 */
	private Float accuracy;
	private String country;
	private String province;
	private String city;

	public WebLocationPoint getFirstPoint() {
		return firstPoint;
	}

	public void setFirstPoint(WebLocationPoint firstPoint) {
		this.firstPoint = firstPoint;
	}

	public WebLocationPoint getSelectPoint() {
		return selectPoint;
	}

	public void setSelectPoint(WebLocationPoint selectPoint) {
		this.selectPoint = selectPoint;
	}

	public Float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(Float accuracy) {
		this.accuracy = accuracy;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
