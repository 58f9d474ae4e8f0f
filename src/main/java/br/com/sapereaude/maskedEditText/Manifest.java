/*
 * Exposes one permission name string as a nested static constant.
 */
package br.com.sapereaude.maskedEditText;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "com.gallafen.app.permission.C2D_MESSAGE";
	}
}
