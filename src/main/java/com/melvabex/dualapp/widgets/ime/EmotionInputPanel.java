/*
 * Drives an emotion panel tied to an EditText: the emoji button shows or hides a dashboard holding
 * two ViewPagers, one of emoji image grids and one of colour-text grids, and two radio buttons
 * choose which one is visible. The constructor slices the emoji keys into pages of 20 and the
 * colour strings into pages of 11, each page gaining a trailing delete cell. Choosing an item
 * inserts its text at the cursor and resets the whole text through EmojiTextUtils; delete cells
 * send a backspace key event. Touching the EditText hides the dashboard.
 */
package com.melvabex.dualapp.widgets.ime;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvabex.dualapp.R;
import com.melvabex.dualapp.utils.EmotionUtils;
import com.melvabex.dualapp.utils.EmojiTextUtils;

import java.util.ArrayList;
import java.util.List;

public class EmotionInputPanel implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private Context context;
    private EditText inputEditText;
    private final ImageView photoButton;
    private ImageView emojiButton;
    /**
     * Holds both pagers; it starts hidden and is toggled by the emoji button, hidden on touches of
     * the EditText and by the two hide methods.
     */
    private LinearLayout emotionDashboard;
    private ViewPager emotionPager;
    private CirclePageIndicator emotionIndicator;

    /**
     * Only one of these two containers is meant to be visible at a time; the radio buttons switch
     * between them.
     */
    private View colorExpressionContainer;
    private View emojiContainer;

    private ViewPager colorPager;
    private CirclePageIndicator colorIndicator;
    private RadioButton emojiRadio;
    private RadioButton colorRadio;
    private GridPagerAdapter emotionAdapter;
    private GridPagerAdapter colorAdapter;
    View rootView;

    /**
     * rootView must contain every view id looked up below and its context must be an Activity.
     * input may be null: the panel still opens, but picking an item or pressing delete then
     * changes nothing.
     */
    public EmotionInputPanel(View rootView, EditText input) {
        context = rootView.getContext();
        this.rootView = rootView;
        inputEditText = input;
        if (inputEditText != null) {
            inputEditText.setOnClickListener(this);
        }
        photoButton = (ImageView) rootView.findViewById(R.id.iv_photo);
        photoButton.setOnClickListener(this);
        emojiButton = (ImageView) rootView.findViewById(R.id.iv_emoji);
        emojiButton.setOnClickListener(this);
        emotionDashboard = (LinearLayout) rootView.findViewById(R.id.ll_emotion_dashboard);
        // Hidden until the emoji button is pressed.
        emotionDashboard.setVisibility(View.GONE);
        emotionPager = (ViewPager) rootView.findViewById(R.id.vp_emotion_dashboard);
        emotionIndicator = (CirclePageIndicator) rootView.findViewById(R.id.lpi_indicator);
        colorExpressionContainer = rootView.findViewById(R.id.color_expression_contianer);
        emojiContainer = rootView.findViewById(R.id.emoj_contianer);

        colorPager = (ViewPager) rootView.findViewById(R.id.vp_color_dashboard);
        colorIndicator = (CirclePageIndicator) rootView.findViewById(R.id.color_indicator);
        emojiRadio = (RadioButton) rootView.findViewById(R.id.emoji_iv);
        colorRadio = (RadioButton) rootView.findViewById(R.id.color_expression);
        // The context is cast to Activity here, so a non-Activity context throws
        // ClassCastException.
        int width = DisplayUtils.getScreenWidth((Activity) context);
        int margin = DisplayUtils.dip2px(context, 8.0F);
        // Seven emoji columns share the width with eight margins, the left and right padding plus
        // six gaps; with width 1080 and margin 24, itemWidth is (1080 - 192) / 7 = 126 after
        // integer division.
        int itemWidth = (width - margin * 8) / 7;
        // Three rows of emoji cells plus four margins, two of padding and two gaps; with the
        // numbers above that is 96 + 378 = 474.
        int emojiHeight = margin * 4 + itemWidth * 3;
        // Four colour columns use five margins, so with width 1080 and margin 24 each cell is
        // (1080 - 120) / 4 = 240 wide.
        int colorExpressItemWidth = (width - margin * 5) / 4;

        List<GridView> list = new ArrayList<GridView>();
        List<String> ls = new ArrayList<String>();
        // Pages follow the iteration order of the map's key set, 20 keys per page; 45 keys give
        // pages of 20, 20 and 5.
        for (String key : EmotionUtils.emojiMap.keySet()) {
            ls.add(key);
            if (ls.size() == 20) {
                list.add(createEmojiGrid(ls, width, margin, itemWidth, emojiHeight));
                ls = new ArrayList<String>();
            }
        }
        // Keeps the last, partly filled page; when the key count is a multiple of 20 the list is
        // empty here and no blank page is added.
        if (ls.size() > 0) {
            list.add(createEmojiGrid(ls, width, margin, itemWidth, emojiHeight));
        }

        List<GridView> colorExpressionList = new ArrayList<GridView>();
        List<String> colorExpressionStrList = new ArrayList<String>();
        // Colour strings are paged 11 at a time, so with the delete cell each page holds 12 cells,
        // three rows of four.
        for (String key : EmotionUtils.colorExpression) {
            colorExpressionStrList.add(key);
            if (colorExpressionStrList.size() == 11) {
                // The emoji cell width is passed as the colour cell height, so three colour rows
                // plus margins take the same emojiHeight as the emoji pages.
                colorExpressionList.add(createColorGrid(colorExpressionStrList, width, margin,
                        colorExpressItemWidth, itemWidth));
                colorExpressionStrList = new ArrayList<String>();
            }
        }
        if (colorExpressionStrList.size() > 0) {
            colorExpressionList.add(createColorGrid(colorExpressionStrList, width, margin,
                    colorExpressItemWidth, itemWidth));
        }

        emotionAdapter = new GridPagerAdapter(list);
        // This one params object sizes both pagers, so they take the same width and height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, emojiHeight);
        emotionPager.setLayoutParams(layoutParams);
        emotionPager.setAdapter(emotionAdapter);
        emotionIndicator.setViewPager(emotionPager);


        // 初始化颜色表情显示
        colorAdapter = new GridPagerAdapter(colorExpressionList);
        colorPager.setLayoutParams(layoutParams);
        colorPager.setAdapter(colorAdapter);
        colorIndicator.setViewPager(colorPager);
        if (inputEditText != null) {
            // Returning false lets the EditText go on handling the touch itself, placing the
            // cursor and taking focus, while the dashboard is hidden first.
            inputEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!isSoftInputVisible()
                            && emotionDashboard.getVisibility() == View.VISIBLE) {
                        emotionDashboard.setVisibility(View.GONE);
                    }
                    return false;
                }
            });
        }

        // Only the newly checked button acts; the unchecked call of the other button is ignored.
        emojiRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    emojiContainer.setVisibility(View.VISIBLE);
                    colorExpressionContainer.setVisibility(View.GONE);
                }
            }
        });
        colorRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    emojiContainer.setVisibility(View.GONE);
                    colorExpressionContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Builds one emoji page; with padding and spacing both equal to margin, seven cells of
     * itemWidth fill the width, and item clicks go to this panel's onItemClick.
     */
    private GridView createEmojiGrid(List<String> list, int width, int margin,
                                     int itemWidth, int emojiHeight) {
        GridView gridView = new GridView(context);
        gridView.setBackgroundResource(R.color.bg_gray);
        gridView.setSelector(R.color.transparent);
        gridView.setNumColumns(7);
        gridView.setPadding(margin, margin, margin, margin);
        gridView.setHorizontalSpacing(margin);
        gridView.setVerticalSpacing(margin);

        gridView.setLayoutParams(new ViewGroup.LayoutParams(width, emojiHeight));
        EmojiGridAdapter emojiGridAdapter = new EmojiGridAdapter(context, list, itemWidth);
        gridView.setAdapter(emojiGridAdapter);
        gridView.setOnItemClickListener(this);
        return gridView;
    }

    /**
     * No item-click listener is set here: each colour cell installs its own click listener in
     * ColorExpressionAdapter, and itemHeight is also the height of each cell.
     */
    private GridView createColorGrid(List<String> list, int width, int margin,
                                     int itemWidth, int itemHeight) {
        GridView gridView = new GridView(context);
        gridView.setBackgroundResource(R.color.bg_gray);
        gridView.setSelector(R.color.transparent);
        gridView.setNumColumns(4);
        gridView.setPadding(margin, margin, margin, margin);
        gridView.setHorizontalSpacing(margin);
        gridView.setVerticalSpacing(margin);
        gridView.setLayoutParams(new ViewGroup.LayoutParams(width, itemHeight));
        ColorExpressionAdapter colorExpressionAdapter = new ColorExpressionAdapter(list,
                itemWidth, itemHeight);
        gridView.setAdapter(colorExpressionAdapter);
        return gridView;
    }

    /**
     * Does nothing when the dashboard is already hidden or missing.
     */
    public void hideDashboard() {
        if (emotionDashboard != null && emotionDashboard.getVisibility() == View.VISIBLE) {
            emotionDashboard.setVisibility(View.GONE);
        }
    }

    public boolean isSoftInputVisible() {
        return false;
    }

    /**
     * Has the same effect as hideDashboard.
     */
    public void dismissDashboard() {
        if (emotionDashboard != null && emotionDashboard.getVisibility() == View.VISIBLE) {
            emotionDashboard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the input field and the emoji button act here; any other id falls through the
        // switch without effect.
        switch (v.getId()) {
            case R.id.et_input:
                if (!isSoftInputVisible()
                        && emotionDashboard.getVisibility() == View.VISIBLE) {
                    emotionDashboard.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_emoji:
                // The toggle runs only while isSoftInputVisible reports false.
                if (!isSoftInputVisible()) {
                    if (emotionDashboard.getVisibility() == View.VISIBLE) {
                        emotionDashboard.setVisibility(View.GONE);
                    } else {
                        // Opening the dashboard also hides the soft keyboard, so the two are not
                        // shown together.
                        emotionDashboard.setVisibility(View.VISIBLE);
                        if (inputEditText != null) {
                            KeyboardUtil.hideSoftInput(context, inputEditText);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (inputEditText != null) {
            // Only emoji grids register this listener, so the adapter here is always an
            // EmojiGridAdapter.
            EmojiGridAdapter adapter = (EmojiGridAdapter) parent.getAdapter();
            // The last cell is the delete cell, matching the extra entry counted by getCount.
            if (position == adapter.getCount() - 1) {
                // A single ACTION_DOWN of KEYCODE_DEL is handled by the EditText like a backspace,
                // removing what sits before the cursor.
                inputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL));
            } else {
                String text = adapter.getItemText(position);
                int index = inputEditText.getSelectionStart();
                // getSelectionStart gives -1 when there is no cursor, so the emoji then goes at
                // the start of the text.
                if (index == -1) {
                    index = 0;
                }
                // Inserts into the plain text at the selection start; a selected range is not
                // replaced. Inserting a 4-character key at index 2 of "hello" gives "he", the key,
                // then "llo".
                StringBuilder sb = new StringBuilder(inputEditText.getText().toString());
                sb.insert(index, text);

                // The whole text is rebuilt from the plain string, so the new content comes only
                // from this call's result and earlier spans are not carried over.
                SpannableString spannableString = EmojiTextUtils.getEmojiSpannable(context,
                        inputEditText, sb.toString());
                inputEditText.setText(spannableString);
                // Moves the cursor just past the inserted key, 2 + 4 = 6 in the example above.
                inputEditText.setSelection(index + text.length());
            }
        }
    }

    /**
     * Supplies the cells of one colour page: a centred TextView for each string plus a trailing
     * delete ImageView, each sized itemWidth by itemHeight and built fresh on every call.
     */
    private final class ColorExpressionAdapter extends BaseAdapter {
        private int itemWidth;
        private int itemHeight;
        private List<String> texts;

        public ColorExpressionAdapter(List<String> strings, int width, int height) {
            this.texts = strings;
            itemWidth = width;
            itemHeight = height;
        }

        @Override
        public int getCount() {
            // One extra position for the delete cell, so a full page of 11 strings yields 12
            // cells.
            return texts.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns null because clicks are handled by each cell's own listener rather than
            // through an item lookup.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == getCount() - 1) {
                ImageView imageView = new ImageView(context);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
                // Padding is one eighth of the cell width on each side, 30px for a width of 240.
                imageView.setPadding(itemWidth / 8, itemWidth / 8, itemWidth / 8, itemWidth / 8);
                imageView.setLayoutParams(layoutParams);
                imageView.setBackgroundResource(R.drawable.common_selector_bg_trans2white);
                imageView
                        .setImageResource(R.drawable.community_ime_delete_icon);
                // Sends the same backspace event as the emoji delete cell, and does nothing
                // without an input field.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (inputEditText == null) {
                            return;
                        }
                        inputEditText.dispatchKeyEvent(new KeyEvent(
                                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    }
                });
                convertView = imageView;

            } else {
                TextView textView = new TextView(context);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(12);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
                textView.setPadding(itemWidth / 8, itemWidth / 8, itemWidth / 8, itemWidth / 8);
                textView.setLayoutParams(layoutParams);
                textView.setBackgroundResource(R.drawable.common_selector_bg_trans2white);
                textView.setText(texts.get(position));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (inputEditText == null) {
                            return;
                        }
                        // Reads the string back from the cell and inserts it at the cursor the
                        // same way onItemClick does.
                        String text = textView.getText().toString();
                        int index;
                        // A negative selection start, meaning no cursor, becomes 0 so the text
                        // goes at the start.
                        if (inputEditText.getSelectionStart() < 0) {
                            index = 0;
                        } else {
                            index = inputEditText.getSelectionStart();
                        }
                        StringBuilder sb = new StringBuilder(inputEditText.getText().toString());
                        sb.insert(index, text);

                        SpannableString spannableString = EmojiTextUtils.getEmojiSpannable(context,
                                inputEditText, sb.toString());
                        inputEditText.setText(spannableString);
                        inputEditText.setSelection(index + text.length());
                    }
                });
                // Set after the selector above, so this shape is the background the text cell ends
                // up with.
                textView.setBackground(context.getResources().getDrawable(R.drawable.community_color_emotion_shape));
                convertView = textView;
            }
            return convertView;
        }
    }
}
