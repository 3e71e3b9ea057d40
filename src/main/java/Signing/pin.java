/*
 * Holds one PIN string in a public static field shared by callers.
 */
package Signing;

public final class pin {
	public static String PIN;
}
