/*
 * Builds an AppActionPopup from the inflated layout with a listener that labels the three items
 * and logs every callback, shows it against a view in a bare activity, and checks what it displays
 * and reports. The notify toggle starts on the unselected picture because show is given false, and
 * switches to the selected one on tap while the popup stays open. Tapping an item reports the
 * package given to show and closes the popup, and the event list pins the order of the callbacks.
 */
package com.melvabex.dualapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActionPopupTest {

    @Test
    public void showsTheListenersItemsReportsTheTappedOneAndFlipsItsToggle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        // The anchor is put in the activity's content so it is attached to a window when the popup
        // is shown against it.
        activity.setContentView(anchor);
        List<String> events = new ArrayList<>();
        AppActionPopup popup = new AppActionPopup(View.inflate(activity, R.layout.app_action_popup_layout, null),
                new AppActionPopup.ActionListener() {
                    public void onItem1Clicked(String pkg) {
                        events.add("1 " + pkg);
                    }

                    public void onItem2Clicked(String pkg) {
                        events.add("2 " + pkg);
                    }

                    public void onItem3Clicked(String pkg) {
                        events.add("3 " + pkg);
                    }

                    // bindItems gets the package passed to show, which is how item1 comes to read
                    // 启动 com.example.game.
                    public void bindItems(String pkg, TextView item1, TextView item2, TextView item3) {
                        item1.setText("启动 " + pkg);
                        item2.setText("删除");
                        item3.setText("详情");
                    }

                    public void onNotifyToggled(boolean selected) {
                        events.add("notify " + selected);
                    }
                });

        // false is the toggle's starting state, matched by the unselected drawable checked below.
        popup.show(anchor, "com.example.game", false);
        assertTrue(popup.isShowing());
        assertEquals("启动 com.example.game", popup.item1View.getText().toString());
        assertEquals("详情", popup.item3View.getText().toString());
        assertEquals(R.drawable.game_launcher_extent_app_unselected, shadowOf(popup.notifyIcon.getDrawable()).getCreatedFromResId());

        // The toggle flips its picture and stays open; an item reports its package and closes the menu.
        popup.notifyLayout.performClick();
        // getCreatedFromResId shows which drawable resource the icon now holds, so the tap's
        // switch is checked by resource id.
        assertEquals(R.drawable.game_launcher_extent_app_selected, shadowOf(popup.notifyIcon.getDrawable()).getCreatedFromResId());
        assertTrue(popup.isShowing());
        popup.item2View.performClick();
        assertFalse(popup.isShowing());
        // Exactly two events in order: the toggle reported true, then item 2 reported the package;
        // items 1 and 3 never fired.
        assertEquals(Arrays.asList("notify true", "2 com.example.game"), events);
    }
}
