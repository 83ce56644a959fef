/*
 * Declares an empty final class with no members or behaviour.
 */
package com.bradatro.oa;

public final class Manifest {
}
