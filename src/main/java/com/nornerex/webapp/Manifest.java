/*
 * Holds a custom permission name string as a nested constant.
 */
package com.nornerex.webapp;

public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE="com.nornerex.jksx.manager.permission.JPUSH_MESSAGE";
	}
}
