/*
 * Parses AndroidManifest.xml from the working directory with the JDK DOM parser and keeps the
 * activity names that start with the prefix. Abstract and non-Activity classes are skipped, and
 * each remaining class is put through Robolectric's full setup lifecycle with an Intent holding
 * its extras. The first screen that throws stops the run with the list of screens opened before
 * it, and the run also fails if nothing was opened.
 */
package com.bradatro.oa;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Opens every concrete Activity the manifest declares under a package, with the extras its callers pass. */
public final class ManifestScreens {

	private ManifestScreens() {
	}

	public static void openEvery(String packagePrefix, Map<String, Intent> extras) throws Exception {
		// The path is relative, so the test must run with the directory that holds the manifest as
		// its working directory.
		NodeList activities = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("AndroidManifest.xml")).getElementsByTagName("activity");
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < activities.getLength(); i++) {
			// The default factory is not namespace-aware, so the attribute is looked up by its
			// literal qualified name; a relative name such as one starting with a dot fails the
			// prefix test and is skipped.
			String name = ((Element) activities.item(i)).getAttribute("android:name");
			if (!name.startsWith(packagePrefix)) {
				continue;
			}
			Class<?> type = Class.forName(name);
			if (Modifier.isAbstract(type.getModifiers()) || !Activity.class.isAssignableFrom(type)) {
				continue;
			}
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
			// Looked up by the full class name; only the extras of the mapped Intent are copied,
			// not its target.
			if (extras.containsKey(name)) {
				intent.putExtras(extras.get(name));
			}
			try {
				Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup();
			} catch (Throwable t) {
				// Catching Throwable also turns errors raised during setup, such as
				// NoClassDefFoundError, into one assertion that names the screen.
				throw new AssertionError(name + " does not open (opened before it: " + opened + ")", t);
			}
			opened.add(type.getSimpleName());
		}
		assertTrue("no " + packagePrefix + " screen is in the build", !opened.isEmpty());
	}
}
