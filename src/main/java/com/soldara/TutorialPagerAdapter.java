/*
 * Supplies the six pages of the tutorial pager on HowToActivity. Position 2 is a display-mode page
 * whose view is stored on the activity and whose click opens DisplayModeDialog. All other
 * positions inflate a generic page whose texts and image are found by resource name. Each view is
 * added to the container when created and removed when destroyed, and isViewFromObject matches
 * views by identity.
 */
package com.soldara;

import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldara.dialog.DisplayModeDialog;
import com.soldara.util.LauncherUtils;

class TutorialPagerAdapter extends PagerAdapter implements View.OnClickListener {
    final HowToActivity activity;

    TutorialPagerAdapter(HowToActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layout;

        switch (position) {
            case 2:
                layout = activity.getLayoutInflater().inflate(R.layout.v_tutorial_page_select_displaymode, container, false);
                // The view is stored on the activity and refreshed with activity.displayMode as
                // soon as it is created.
                activity.displayModeView = layout;
                activity.updateDisplayModeView(activity.displayMode);
                layout.findViewById(R.id.ll_select_displaymode).setOnClickListener(this);
                break;
            default:
                layout = activity.getLayoutInflater().inflate(R.layout.v_tutorial_page, container, false);
                TextView title = (TextView) layout.findViewById(R.id.tv_tutorial_page_title);
                TextView text = (TextView) layout.findViewById(R.id.tv_tutorial_page_text);
                ImageView image = (ImageView) layout.findViewById(R.id.iv_tutorial_page_image);

                // Maps positions to resource numbers. Position 0 gives 1 (heading and image only)
                // and position 1 gives 2. Positions 3 to 5 drop by one to 3 to 5, skipping the
                // display-mode page. For example, position 4 gives 5, then 4, so welcome_title_4,
                // welcome_text_4 and welcome_4 are used.
                int pageIndex = position + 1; // since first page is only a header page
                if (pageIndex == 1) {
                    layout.findViewById(R.id.tv_tutorial_page_heading).setVisibility(View.VISIBLE);
                    title.setVisibility(View.GONE);
                    text.setVisibility(View.GONE);
                } else {
                    if (pageIndex > 2) {
                        pageIndex--;
                    }

                    title.setText(LauncherUtils.getStringId(activity.getApplicationContext(), "welcome_title_" + pageIndex));
                    text.setText(LauncherUtils.getStringId(activity.getApplicationContext(), "welcome_text_" + pageIndex));
                }
                // The image name uses the same number, so position 0 shows welcome_1.
                image.setImageResource(LauncherUtils.getDrawableId(activity.getApplicationContext(), "welcome_" + pageIndex));
        }

        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Six pages, positions 0 to 5: the display-mode page at position 2 and five generic pages.
        return 6;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_displaymode:
                openDisplayModeSelect();
                break;
        }
    }

    private void openDisplayModeSelect() {
        DialogFragment dialog = new DisplayModeDialog();
        dialog.show(activity.getSupportFragmentManager(), "select_displaymode");
    }
}
