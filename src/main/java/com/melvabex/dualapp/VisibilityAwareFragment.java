/*
 * Tracks whether a support-library fragment is really on screen by recomputing one combined flag
 * on every resume, pause, hint or hidden change. It calls onVisibilityChangedEx only when that
 * flag flips. Each flip is pushed down to child fragments of the same kind, and their own flag
 * depends on this parent's visible field, so nested fragments follow their parent. Subclasses
 * override onVisibilityChangedEx and can rely on it firing once per transition.
 */
package com.melvabex.dualapp;

import android.support.v4.app.Fragment;

/**
 * Reports when the fragment becomes visible to the user and when it stops being so: resumed,
 * with its view, not hidden, its pager page current (user-visible hint) and its parent visible.
 */
public class VisibilityAwareFragment extends Fragment {
    private boolean resumed;
    private boolean visible;
    /**
     * Set on the first visible transition and never cleared, so firstTime is true exactly once per
     * fragment instance.
     */
    private boolean shownBefore;

    /**
     * @param firstTime true on the first show only
     */
    public void onVisibilityChangedEx(boolean visible, boolean firstTime) {
    }

    private void updateVisibility() {
        Fragment parent = getParentFragment();
        boolean parentVisible = !(parent instanceof VisibilityAwareFragment)
                || ((VisibilityAwareFragment) parent).visible;
        boolean now = resumed && getView() != null && getUserVisibleHint() && !isHidden() && parentVisible;
        // Repeated calls with the same outcome, such as setUserVisibleHint(true) twice, report
        // nothing.
        if (now == visible) {
            return;
        }
        // Assigned before the children are visited, because each child reads this field through
        // parentVisible.
        visible = now;
        boolean firstTime = now && !shownBefore;
        if (now) {
            shownBefore = true;
        }
        onVisibilityChangedEx(now, firstTime);
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof VisibilityAwareFragment) {
                    ((VisibilityAwareFragment) child).updateVisibility();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        updateVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }
}
