/*
 * Gives random ints from 0 to Integer.MAX_VALUE - 1 from one shared generator.
 */
package info.meltanix.core.essentials;

import java.util.Random;

public class MathEssentials {

	private static final Random random = new Random();

	/**
	 * A random non-negative number.
	 */
	public static int newRandom() {
		return random.nextInt(Integer.MAX_VALUE);
	}
}
