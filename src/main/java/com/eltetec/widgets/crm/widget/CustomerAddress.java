/*
 * Serializable bean holding an address text and its coordinates. It has a no-argument constructor
 * and setters so it can be filled piece by piece.
 */
package com.eltetec.widgets.crm.widget;

import java.io.Serializable;

/**
 * A customer's address text with its map point.
 */
public class CustomerAddress implements Serializable {
	private String address;
	/**
	 * Boxed Doubles, so coordinates not yet known stay null rather than 0.
	 */
	private Double x;
	private Double y;

	public CustomerAddress() {
	}

	public CustomerAddress(String address, Double x, Double y) {
		this.address = address;
		this.x = x;
		this.y = y;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Double getX() {
		return x;
	}

	public void setX(Double x) {
		this.x = x;
	}

	public Double getY() {
		return y;
	}

	public void setY(Double y) {
		this.y = y;
	}
}
