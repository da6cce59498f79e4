/*
 * Checks the help list, a help topic page and the first-run tutorial under Robolectric. Each row
 * of the list either starts the tutorial or starts a detail activity. The detail activity's intent
 * is then fed to a second activity to check the topic's text and image blocks. The tutorial tests
 * page through the pager with the next button, pick a display mode on the third page, and then
 * either finish or skip.
 */
package com.soldara;

import static com.soldara.TestApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HelpAndTutorialTest extends ScreenTestBase {

    @Test
    public void helpRowsOpenTheTutorialOrTheTopicWithItsTextAndImages() {
        HelpListActivity list = Robolectric.buildActivity(HelpListActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lv_list);
        // There are six rows: row 0 starts the tutorial and row 1 is the notification topic.
        // getView is called with no convertView, so a fresh row is built.
        assertEquals(6, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals(list.getString(R.string.help_notification_title), text(row, R.id.tv_help_title));
        assertEquals(list.getString(R.string.help_notification_subtitle), text(row, R.id.tv_help_subtitle));
        clickRow(rows, 0);
        assertEquals(HowToActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        clickRow(rows, 1);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(HelpDetailActivity.class.getName(), detail.getComponent().getClassName());

        // The captured intent is reused, so the detail screen gets the same extras that the row
        // click put in it.
        HelpDetailActivity page = Robolectric.buildActivity(HelpDetailActivity.class, detail).setup().get();
        assertEquals(page.getString(R.string.help_notification_title), text(page, R.id.tv_ab_title));
        LinearLayout blocks = (LinearLayout) page.findViewById(R.id.ll_content);
        // Four blocks alternate text and image: text1, image 1, text2, image 2. Each image is
        // matched by the drawable resource it was created from.
        assertEquals(4, blocks.getChildCount());
        assertEquals(page.getString(R.string.help_notification_text1), ((TextView) blocks.getChildAt(0)).getText().toString());
        assertEquals(R.drawable.help_notification_1, shadowOf(((ImageView) blocks.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(page.getString(R.string.help_notification_text2), ((TextView) blocks.getChildAt(2)).getText().toString());
        assertEquals(R.drawable.help_notification_2, shadowOf(((ImageView) blocks.getChildAt(3)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void firstLaunchOfTheMainScreenOpensTheTutorial() {
        // No launch count is set, so this is a first launch: the tutorial starts and the count is
        // stored as 1.
        TriggerListActivity main = Robolectric.buildActivity(TriggerListActivity.class).setup().get();
        assertEquals(HowToActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, prefs.getLaunchCount());
    }

    @Test
    public void tutorialPagesThroughToTheEndAndStoresTheChosenDisplayMode() {
        prefs.setDisplayMode(0);
        HowToActivity howTo = Robolectric.buildActivity(HowToActivity.class).setup().get();
        ViewPager pager = (ViewPager) howTo.findViewById(R.id.vp_pager);
        View indicator = howTo.findViewById(R.id.progress_indicator);
        // Five clicks reach pages 1 to 5, so the pager has six pages, numbered 0 to 5.
        for (int page = 1; page < 6; page++) {
            click(howTo, R.id.tv_next);
            assertEquals(page, pager.getCurrentItem());
            // The progress bar fills one sixth of the indicator per page reached. With an
            // indicator 600 wide, page 2 gives 600 / 6 * 3 = 300. The integer division runs before
            // the multiply.
            assertEquals(indicator.getWidth() / 6 * (page + 1), indicator.findViewById(R.id.v_progress).getWidth());
            // Page 2 holds the display mode picker. Mode 0 was set above, so its name shows until
            // row 1 of the dialog switches the mode to 1.
            if (page == 2) {
                assertEquals(howTo.getString(R.string.display_mode_0), text(pager, R.id.tv_displaymode_name));
                pager.findViewById(R.id.ll_select_displaymode).performClick();
                settle();
                clickRow((ListView) dialog(howTo, "select_displaymode").getDialog().findViewById(R.id.lv_list), 1);
                assertEquals(1, prefs.getDisplayMode());
                assertEquals(howTo.getString(R.string.display_mode_1), text(pager, R.id.tv_displaymode_name));
            }
        }
        // On the last page the next button reads as finish and cancel is hidden. One more click
        // finishes the activity.
        assertEquals(howTo.getString(R.string.dialog_finish), text(howTo, R.id.tv_next));
        assertEquals(View.GONE, howTo.findViewById(R.id.tv_cancel).getVisibility());
        click(howTo, R.id.tv_next);
        assertTrue(howTo.isFinishing());
    }

    @Test
    public void skippingTheTutorialFinishesIt() {
        HowToActivity howTo = Robolectric.buildActivity(HowToActivity.class).setup().get();
        // Cancel finishes the tutorial from the first page, with no paging.
        click(howTo, R.id.tv_cancel);
        assertTrue(howTo.isFinishing());
    }
}
