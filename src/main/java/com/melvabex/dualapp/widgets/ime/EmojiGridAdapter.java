/*
 * Supplies the cells of one emoji page: each emoji name is mapped to its image through
 * EmotionUtils, and one extra cell after them shows a delete icon. Each cell is a square ImageView
 * of itemSize pixels, built fresh on every getView call rather than reusing convertView.
 */
package com.melvabex.dualapp.widgets.ime;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melvabex.dualapp.R;
import com.melvabex.dualapp.LogUtils;
import com.melvabex.dualapp.utils.EmotionUtils;

import java.util.List;

public class EmojiGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;
    private int itemSize;

    public EmojiGridAdapter(Context context, List<String> emojiList, int itemSize) {
        this.context = context;
        this.items = emojiList;
        this.itemSize = itemSize;
    }

    public String getItemText(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        // One more than the list, so the last position is the delete cell; a page of 20 names has
        // 21 cells, which is three full rows of seven.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageView(context);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
        // A padding of one eighth of the cell on every side shrinks the icon inside it, for
        // example 10px for an itemSize of 80.
        imageView.setPadding(itemSize / 8, itemSize / 8, itemSize / 8, itemSize / 8);
        imageView.setLayoutParams(layoutParams);
        imageView.setBackgroundResource(R.drawable.common_selector_bg_trans2white);
        LogUtils.debug("<getView> %d,%d", itemSize, itemSize);
        // The last position has no entry in items, so it takes the delete icon instead of a
        // lookup.
        if (position == getCount() - 1) {
            imageView.setImageResource(R.drawable.community_ime_delete_icon);
        } else {
            imageView
                    .setImageResource(EmotionUtils.getImgByName(items.get(position)));
        }
        return imageView;
    }
}
