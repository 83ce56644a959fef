/*
 * A deferred link that ModelDefSet resolves by calling bind.
 */
package com.bradatro.oa.ui.model;

public interface ModelDefReference {
	void bind();
}
