/*
 * Prints the Date that a fixed millisecond timestamp converts to.
 */
package com.syrenia.im.client;

import java.util.Date;

public class Test {

	
	public static void main(String[] args) {
		
		System.out.println("new Date(1413616677846) = " + new Date(1413616677846L));
	}
}
