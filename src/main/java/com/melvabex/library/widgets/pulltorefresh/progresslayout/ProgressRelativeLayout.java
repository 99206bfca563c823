/*
 * The state view is inflated once, on first use, and added as a child. Each state hides the other
 * children, records in hidden the visibility each one had, and then fills in the parts of the
 * state view; an empty or null text hides its part. showContent restores the recorded visibilities
 * and hides the state view, so content shown before a state comes back as it was.
 */
package com.melvabex.library.widgets.pulltorefresh.progresslayout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvabex.dualapp.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A RelativeLayout whose children are the content. It shows instead of them a loading indicator,
 * an empty notice, or an error notice with a retry button; showContent brings the children back.
 */
public class ProgressRelativeLayout extends RelativeLayout {
    private View stateView;
    /** Content children hidden by a state, with the visibility each had. */
    private final Map<View, Integer> hidden = new HashMap<>();

    public ProgressRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading() {
        showState(true, 0, null, null, null, null);
    }

    /** The given children (a bar over the list) stay shown, above the notice. */
    public void showEmpty(int imageRes, String title, String description, View... shown) {
        showState(false, imageRes, title, description, null, null);
        for (View view : shown) {
            // Each view must be a child that showState has just hidden, since its saved visibility
            // comes from hidden.remove; taking it out of the map also stops showContent from
            // changing it.
            view.setVisibility(hidden.remove(view));
            // bringToFront draws it above the state view, which was added last and would otherwise
            // cover it.
            view.bringToFront();
        }
    }

    public void showError(int imageRes, String title, String description, String buttonText, OnClickListener onButton) {
        showState(false, imageRes, title, description, buttonText, onButton);
    }

    public void showContent() {
        for (Map.Entry<View, Integer> entry : hidden.entrySet()) {
            entry.getKey().setVisibility(entry.getValue());
        }
        hidden.clear();
        if (stateView != null) {
            stateView.setVisibility(GONE);
        }
    }

    private void showState(boolean loading, int imageRes, String title, String description, String buttonText,
                           OnClickListener onButton) {
        if (stateView == null) {
            // Inflated with this as the parent only to get RelativeLayout layout params; addView
            // below attaches it.
            stateView = LayoutInflater.from(getContext()).inflate(R.layout.progress_layout_state, this, false);
            addView(stateView);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children already recorded keep their first saved visibility, so going from loading
            // to error still restores the state from before loading.
            if (child != stateView && !hidden.containsKey(child)) {
                hidden.put(child, child.getVisibility());
                child.setVisibility(GONE);
            }
        }
        stateView.setVisibility(VISIBLE);
        stateView.findViewById(R.id.progressActivityLoading).setVisibility(loading ? VISIBLE : GONE);
        ImageView image = stateView.findViewById(R.id.progressActivityImage);
        image.setVisibility(imageRes != 0 ? VISIBLE : GONE);
        if (imageRes != 0) {
            image.setImageResource(imageRes);
        }
        setText(R.id.progressActivityTitle, title);
        setText(R.id.progressActivityContent, description);
        TextView button = setText(R.id.progressActivityErrorButton, buttonText);
        // A null listener clears any retry handler left over from an earlier error state.
        button.setOnClickListener(onButton);
    }

    private TextView setText(int id, String text) {
        TextView view = stateView.findViewById(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        return view;
    }
}
