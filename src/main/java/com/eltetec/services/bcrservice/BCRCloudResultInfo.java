/*
 * Holds the outcome of a recognition: the vCard parsed from the reply and the path of the image
 * saved from the reply body; being Serializable, it can go into an Intent extra.
 */
package com.eltetec.services.bcrservice;

import ezvcard.VCard;

import java.io.Serializable;

/**
 * 识别名片之后的返回信息实体
 */
public class BCRCloudResultInfo implements Serializable {
	private String resultCardPath;
	private VCard vCard;

	public String getResultCardPath() {
		return resultCardPath;
	}

	public void setResultCardPath(String resultCardPath) {
		this.resultCardPath = resultCardPath;
	}

	public VCard getvCard() {
		return vCard;
	}

	public void setvCard(VCard vCard) {
		this.vCard = vCard;
	}

}
