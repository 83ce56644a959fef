/*
 * Builds the whole local schema as one SQL string when the class is first loaded. createTables
 * walks the classes in OaProviders.ENTITIES, writes one create table statement per @Entity class,
 * and ends with the employee_view view. columnType picks each column's type by finding the
 * matching instance field in the entity class or its superclasses. Changing an entity's fields or
 * its @Entity fields list therefore changes the schema a new database gets.
 */
package com.bradatro.oa.provider;

import com.bradatro.oa.im.improvider.Entity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 本地数据库脚本，由 ServiceSql 按字段名执行。建表语句由 OaProviders.ENTITIES 上的 @Entity 生成：
 * 每个 fields 一列，列类型取实体中同名实例字段的 Java 类型（整数/布尔为 integer，小数为 real，byte[] 为 blob，其余 text）。
 */
public class ImSql {

	/** 数据库创建，已是当前版本的结构 */
	public static final String createsq = createTables();

	/** 创建时即为当前结构，各版本间的升级脚本为空 */
	public static final String createsq2to3 = "", createsq3to4 = "", createsq4to5 = "", createsq5to6 = "",
			createsq6to7 = "", createsq7to8 = "", createsq8to9 = "", createsq9to10 = "", createsq10to11 = "",
			createsq11to12 = "", createsq12to13 = "", createsq13to14 = "", createsq14to15 = "",
			createsq15to16 = "", createsq16to17 = "", createsq17to18 = "";

	private static String createTables() {
		StringBuilder sql = new StringBuilder();
		// Statements follow the order of ENTITIES; each ends with a semicolon and they are joined
		// with no separator.
		for (Class<?> clz : OaProviders.ENTITIES) {
			Entity en = clz.getAnnotation(Entity.class);
			// Classes without @Entity are skipped, as is EmployeeView, which becomes the view
			// appended after the loop instead of a table.
			if (en == null || clz == Employee.EmployeeView.class) {
				continue;
			}
			sql.append("create table if not exists ").append(en.table()).append(" (");
			for (int i = 0; i < en.fields().length; i++) {
				String f = en.fields()[i];
				if (i > 0) {
					sql.append(", ");
				}
				// _id is always the autoincrement key. For IndustryCustomer this yields: create
				// table if not exists IndustryCustomer (_id integer primary key autoincrement, id
				// integer, parentId integer, name text, userName text);
				sql.append(f).append(' ').append("_id".equals(f) ? "integer primary key autoincrement" : columnType(clz, f));
			}
			sql.append(");");
		}
		// 员工及其部门名称
		sql.append("create view if not exists employee_view as select e.*, d.name from ")
				.append(Employee.EmployeeView.JOIN_TABLE_NAME).append("on e.dept_id = d._id;");
		return sql.toString();
	}

	private static String columnType(Class<?> clz, String name) {
		Class<?> t = null;
		// Searches the class and then its superclasses, stopping at the first match; names match
		// ignoring case, and static fields are ignored so constants such as NAME never decide a
		// type.
		for (Class<?> c = clz; c != null && t == null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && field.getName().equalsIgnoreCase(name)) {
					t = field.getType();
					break;
				}
			}
		}
		// A column with no matching field, such as userName, leaves t null and falls through to
		// text, as do Date, String, enum and BigDecimal fields.
		if (t == int.class || t == long.class || t == short.class || t == boolean.class || t == Integer.class
				|| t == Long.class || t == Short.class || t == Boolean.class) {
			return "integer";
		}
		if (t == byte[].class) {
			return "blob";
		}
		if (t == double.class || t == float.class || t == Double.class || t == Float.class) {
			return "real";
		}
		return "text";
	}
}
