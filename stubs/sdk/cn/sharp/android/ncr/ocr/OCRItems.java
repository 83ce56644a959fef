// Stand-in for the Sharp card-recognition SDK's OCRItems: the fields read from a business card.
package cn.sharp.android.ncr.ocr;

import java.io.Serializable;

public class OCRItems implements Serializable {
	private String name, mobile, email, company, address, phone;

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getCompany() {
		return company;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}
}
