/*
 * Holds the fixed service codes that the recognition clients put in the "code" query parameter of
 * each request, with one code per recognition kind. Cards, handwritten lines and single characters
 * have one code per language, and the clients choose among these through small lookup helpers
 * keyed on "chns", "chnt" or "en".
 */
package com.gardanex.common;

public class HWServiceCode {
	/** Text recognition of Chinese simple*/
	public final static String TEXT_CHNS = "74e51a88-41ec-413e-b162-bd031fe0407e";
	/** Text recognition of Chinese traditional */
	public final static String TEXT_CHNT = "74e51a88-41ec-413e-b162-bd031fe0407e";
	/** English text recognition */
	public final static String TEXT_EN = "74e51a88-41ec-413e-b162-bd031fe0407e";
	/** Card recognition of Chinese simple*/
	public final static String BCARD_CHNS = "91f6a58d-e418-4e58-8ec2-61b583c55ba2";
	/** Card recognition of Chinese traditional */
	public final static String BCARD_CHNT = "e6a41101-e7aa-4f7a-a8c7-719bad73a564";
	/** Card recognition of English */
	public final static String BCARD_EN = "a8ce6925-d91b-461b-bf18-99ae3663b23b";
	/** ID card recognition */
	public final static String IDCARD = "8d497db3-7341-4f1f-875a-2f5444884515";
	/** handwritten line texts of Chinese simple*/
	public final static String HANDLINE_CHNS = "d4b92957-78ed-4c52-a004-ac3928b054b5";
	/** handwritten line texts of Chinese traditional*/
	public final static String HANDLINE_CHNT = "05a7d172-ad21-4749-be0f-bfa4166d4da0";
	/** handwritten line texts of English*/
	public final static String HANDLINE_EN = "f01d64a2-bd96-4554-8bcc-81d221f314a4";
	/** Independent/ continuous character recognition of Chinese simple*/
	public final static String HANDSINGLE_CHNS = "83b798e7-cd10-4ce3-bd56-7b9e66ace93d";
	/** Independent/ continuous character recognition of Chinese traditional */
	public final static String HANDSINGLE_CHNT = "961e5736-ccbf-437b-8cd2-d793b0a8f016";
	/** Independent/ continuous character recognition of English */
	public final static String HANDSINGLE_EN = "86ad4eac-97a7-483a-ae8e-ab2f7c1f8e7a";
	/** handwritten formula recognition */
	public final static String FORMULA = "14b05be6-a9a5-45bc-980b-afc2e9847742";
	
	
}
