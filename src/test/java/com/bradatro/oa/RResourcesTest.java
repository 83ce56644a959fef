/*
 * For each nested class of both R classes except styleable, takes every static int field and looks
 * up a resource of that name and type in the app package. Where one exists, the field's value must
 * resolve back to that same name. A counter makes the test fail when no field matched anything.
 */
package com.bradatro.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every field of both hand-written R classes whose resource exists must hold that resource's id. */
@RunWith(RobolectricTestRunner.class)
public class RResourcesTest {

	@Test
	public void rFieldsMatchTheResourceTable() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> r : new Class<?>[] { com.bradatro.oa.R.class, com.eltetec.res.R.class }) {
			for (Class<?> type : r.getDeclaredClasses()) {
				// styleable holds int arrays and attribute indexes rather than resource ids, so
				// its fields are skipped.
				if (type.getSimpleName().equals("styleable")) {
					continue;
				}
				for (Field f : type.getDeclaredFields()) {
					if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) {
						continue;
					}
					// getIdentifier returns 0 when there is no resource of that name and type, so
					// such fields are skipped rather than failed; the nested class name serves as
					// the resource type.
					if (res.getIdentifier(f.getName(), type.getSimpleName(), "com.bradatro.oa") == 0) {
						continue;
					}
					// Compares names, not ids: the field's int is resolved through
					// getResourceName, which throws Resources.NotFoundException for an id that is
					// not in the table.
					assertEquals(r.getName() + "." + type.getSimpleName() + "." + f.getName(),
							"com.bradatro.oa:" + type.getSimpleName() + "/" + f.getName(),
							res.getResourceName(f.getInt(null)));
					checked++;
				}
			}
		}
		assertTrue("no resource was found for any R field", checked > 0);
	}
}
