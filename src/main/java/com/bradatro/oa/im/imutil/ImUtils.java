/*
 * Reads the @EnumEntity display value from an enum constant by reflection on the public field of
 * the same name; anything that is not an enum yields an empty string.
 */
package com.bradatro.oa.im.imutil;

import com.bradatro.oa.enums.EnumEntity;

/**
 * 枚举常量上 @EnumEntity 的显示名
 */
public class ImUtils {

	/**
	 * 枚举常量的 @EnumEntity 值；null、无该注解时为空串
	 */
	public static String getEnumFieldValue(Object item) {
		if (item instanceof Enum) {
			try {
				EnumEntity entity = item.getClass().getField(((Enum<?>) item).name()).getAnnotation(EnumEntity.class);
				if (entity != null) {
					return entity.value();
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
}
