/*
 * Holds the app's custom permission name for push messages.
 */
package com.cy.sfriend;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.cy.sfriend.permission.JPUSH_MESSAGE";
	}
}
