/*
 * Pairs a stacked fragment with the animations it was pushed with, reused when it is popped.
 */
package com.lanleza.TabStacker;

import android.support.v4.app.Fragment;

public class FragmentInfo {

	public Fragment mFragment;
	public AnimationSet mAnimationSet;

	public FragmentInfo(Fragment fragment, AnimationSet animationSet) {
		mFragment = fragment;
		mAnimationSet = animationSet;
	}
}
