/*
 * Enum with exactly two constants, ENT and PSN, and no fields or methods.
 */
package com.eltetec.chat.publicaccount;

public enum PublicAccountCompanyType {
	ENT, PSN
}
