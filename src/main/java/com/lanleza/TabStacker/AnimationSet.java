/*
 * Holds the enter and exit animation ids used when a fragment is pushed and when it is popped.
 */
package com.lanleza.TabStacker;

public class AnimationSet {

	public int mPushIn;
	public int mPushOut;
	public int mPopIn;
	public int mPopOut;

	public AnimationSet(int pushIn, int pushOut, int popIn, int popOut) {
		mPushIn = pushIn;
		mPushOut = pushOut;
		mPopIn = popIn;
		mPopOut = popOut;
	}
}
