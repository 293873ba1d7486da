package com.lanleza.TabStacker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one stack of fragments per tab, all shown in the same holder view.
 * Only the top fragment of the current tab is visible; the others stay added but hidden.
 */
public class TabStacker {

	public enum PresentReason {
		NEW_FRAGMENT, BACK, SWITCH_TAB
	}

	public enum DismissReason {
		NEW_FRAGMENT, REPLACED, BACK, SWITCH_TAB, CLEARED
	}

	public interface TabStackInterface {
		void onTabFragmentPresented(PresentReason presentReason);

		void onTabFragmentDismissed(DismissReason dismissReason);

		View onSaveTabFragmentInstance(Bundle bundle);

		void onRestoreTabFragmentInstance(Bundle bundle);
	}

	/**
	 * Keyed by tab name. "" is the tab in use before any switch, and a null name is mapped to it.
	 */
	public Map<String, ArrayList<FragmentInfo>> mStacks = new HashMap<String, ArrayList<FragmentInfo>>();

	private FragmentManager mFragmentManager;
	private int mHolderId;
	private String mCurrentTabName = "";

	public TabStacker(FragmentManager fragmentManager, int holderId) {
		mFragmentManager = fragmentManager;
		mHolderId = holderId;
	}

	public String getCurrentTabName() {
		return mCurrentTabName;
	}

	public int getCurrentTabSize() {
		ArrayList<FragmentInfo> stack = mStacks.get(mCurrentTabName);
		return stack == null ? 0 : stack.size();
	}

	/**
	 * Hides the top fragment of the current tab and shows the top fragment of the given tab.
	 * @return true if the tab already had fragments
	 */
	public boolean switchToTab(String tabName) {
		if (tabName == null)
			tabName = "";
		// Same tab: no transaction and no callbacks, only whether it has fragments.
		if (tabName.equals(mCurrentTabName))
			return getCurrentTabSize() > 0;

		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		FragmentInfo oldTop = getTop();
		if (oldTop != null)
			transaction.hide(oldTop.mFragment);

		mCurrentTabName = tabName;
		// A new tab starts with an empty stack. Switching to it hides the old top and shows
		// nothing.
		if (!mStacks.containsKey(tabName))
			mStacks.put(tabName, new ArrayList<FragmentInfo>());

		FragmentInfo newTop = getTop();
		if (newTop != null)
			present(transaction, newTop.mFragment);
		// Commits even after state was saved, without throwing. Such a change can be lost if the
		// activity is recreated.
		transaction.commitAllowingStateLoss();

		// Callbacks run after the commit is queued, and dismissed always comes before presented.
		// The views may not be updated yet.
		if (oldTop != null)
			dismissed(oldTop.mFragment, DismissReason.SWITCH_TAB);
		if (newTop != null)
			presented(newTop.mFragment, PresentReason.SWITCH_TAB);
		return newTop != null;
	}

	/** Pushes a fragment on the stack of the current tab. */
	public void addFragment(Fragment fragment, AnimationSet animationSet) {
		ArrayList<FragmentInfo> stack = getStack();
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		if (animationSet != null)
			transaction.setCustomAnimations(animationSet.mPushIn, animationSet.mPushOut);

		FragmentInfo oldTop = getTop();
		if (oldTop != null)
			transaction.hide(oldTop.mFragment);
		// Lower fragments stay added and only hidden, so their views and state are kept.
		transaction.add(mHolderId, fragment);
		transaction.commitAllowingStateLoss();

		stack.add(new FragmentInfo(fragment, animationSet));
		if (oldTop != null)
			dismissed(oldTop.mFragment, DismissReason.NEW_FRAGMENT);
		presented(fragment, PresentReason.NEW_FRAGMENT);
	}

	/** Replaces the top fragment of the current tab (pushes when the tab is empty). */
	public void replaceFragment(Fragment fragment, AnimationSet animationSet) {
		FragmentInfo oldTop = getTop();
		if (oldTop == null) {
			addFragment(fragment, animationSet);
			return;
		}
		ArrayList<FragmentInfo> stack = getStack();
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		if (animationSet != null)
			transaction.setCustomAnimations(animationSet.mPushIn, animationSet.mPushOut);
		// Unlike a push, the old top is removed, not hidden. The stack size stays the same.
		transaction.remove(oldTop.mFragment);
		transaction.add(mHolderId, fragment);
		transaction.commitAllowingStateLoss();

		stack.set(stack.size() - 1, new FragmentInfo(fragment, animationSet));
		dismissed(oldTop.mFragment, DismissReason.REPLACED);
		presented(fragment, PresentReason.NEW_FRAGMENT);
	}

	/**
	 * Pops the top fragment of the current tab and shows the one below it.
	 * @return false when the tab has no fragment below the top one (nothing popped)
	 */
	public boolean onBackPressed() {
		ArrayList<FragmentInfo> stack = getStack();
		// The bottom fragment is never popped. False lets the caller handle back itself.
		if (stack.size() <= 1)
			return false;

		FragmentInfo oldTop = stack.remove(stack.size() - 1);
		FragmentInfo newTop = stack.get(stack.size() - 1);
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		if (oldTop.mAnimationSet != null)
			transaction.setCustomAnimations(oldTop.mAnimationSet.mPopIn, oldTop.mAnimationSet.mPopOut);
		transaction.remove(oldTop.mFragment);
		present(transaction, newTop.mFragment);
		transaction.commitAllowingStateLoss();

		dismissed(oldTop.mFragment, DismissReason.BACK);
		presented(newTop.mFragment, PresentReason.BACK);
		return true;
	}

	/** Removes every fragment of the current tab. */
	public void clearTabStack() {
		clearStack(getStack());
	}

	/** Removes the fragments of all tabs. */
	public void clearAllTabStack() {
		// Stacks are emptied but their keys stay, and the current tab is unchanged.
		for (ArrayList<FragmentInfo> stack : mStacks.values())
			clearStack(stack);
	}

	private void clearStack(ArrayList<FragmentInfo> stack) {
		if (stack.isEmpty())
			return;
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		for (FragmentInfo info : stack)
			transaction.remove(info.mFragment);
		transaction.commitAllowingStateLoss();

		// Copied before clearing, so callbacks see the emptied stack and may change it without
		// disturbing this loop.
		ArrayList<FragmentInfo> removed = new ArrayList<FragmentInfo>(stack);
		stack.clear();
		for (FragmentInfo info : removed)
			dismissed(info.mFragment, DismissReason.CLEARED);
	}

	/**
	 * Unlike getTop, this creates and stores an empty stack for the current tab when it has none.
	 */
	private ArrayList<FragmentInfo> getStack() {
		ArrayList<FragmentInfo> stack = mStacks.get(mCurrentTabName);
		if (stack == null) {
			stack = new ArrayList<FragmentInfo>();
			mStacks.put(mCurrentTabName, stack);
		}
		return stack;
	}

	private FragmentInfo getTop() {
		ArrayList<FragmentInfo> stack = mStacks.get(mCurrentTabName);
		return stack == null || stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	// a fragment removed from the holder by another transaction is added again
	// (getFragmentManager() is set as soon as an add is queued and cleared once it is removed)
	private void present(FragmentTransaction transaction, Fragment fragment) {
		if (fragment.getFragmentManager() != null)
			transaction.show(fragment);
		else
			transaction.add(mHolderId, fragment);
	}

	private void presented(Fragment fragment, PresentReason reason) {
		if (fragment instanceof TabStackInterface)
			((TabStackInterface) fragment).onTabFragmentPresented(reason);
	}

	private void dismissed(Fragment fragment, DismissReason reason) {
		if (fragment instanceof TabStackInterface)
			((TabStackInterface) fragment).onTabFragmentDismissed(reason);
	}
}
