/*
 * Holds one mutable static string, greeting, set to hooah_new.
 */
package app.vision.listeners;

public class HooahConstants {

	public static String greeting = "hooah_new";
}
