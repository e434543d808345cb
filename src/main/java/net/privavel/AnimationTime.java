package net.privavel;

public class AnimationTime {
	/** One second, in milliseconds. */
	public static final int S_1 = 1000;
}
