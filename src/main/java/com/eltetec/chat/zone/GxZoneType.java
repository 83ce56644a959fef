/*
 * Three zone content kinds, each a plain constant without data.
 */
package com.eltetec.chat.zone;

public enum GxZoneType
{
	TEXT, TEXT_IMAGE, SHARE_LINK; 
}
