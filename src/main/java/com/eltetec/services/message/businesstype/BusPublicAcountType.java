/*
 * Codes for public-account messages: 0 and 1 select text or article, and 101, 110 and 199 are
 * attribute keys.
 */
package com.eltetec.services.message.businesstype;

public interface BusPublicAcountType 
{
	final static int ATTR_PUBLIC_ACCOUNT_NAME = 101;
	
	final static int ATTR_PUBLIC_ACCOUNT_ARTICLE_CONTENT = 199;
	
	final static int ATTR_PUBLIC_ACCOUNT_IMG_LOCAL_PATH = 110;
	
	final static int PUBLIC_ACCOUNT_ARTICLE = 1;
	
	final static int PUBLIC_ACCOUNT_TEXT = 0;
	
	
	
}
