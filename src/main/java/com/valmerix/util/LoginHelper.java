package com.valmerix.util;

/**
 * The sign-in flow's shared state. Sign-in belongs to screens of the larger program that this code
 * hands on to, so here there is nothing held: release() (called when a screen is destroyed) has
 * nothing to let go of.
 */
public class LoginHelper {

	public static void release() {
	}
}
