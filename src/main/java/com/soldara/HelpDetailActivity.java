/*
 * Shows one help topic: the "helppos" extra picks a title and an array of resource ids from
 * HelpResources, and each id becomes a TextView or ImageView stacked in the content layout. The up
 * button and any other close through finish play a slide-out-right transition.
 */
package com.soldara;

import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldara.base.BaseActivity;
import com.soldara.help.HelpResources;

/**
 * Activity which displays details for a specific help topic (as defined in HelpResources).
 * @see HelpResources
 */
public class HelpDetailActivity extends BaseActivity implements View.OnClickListener {
    private int[] contentResIds;
    private LinearLayout contentLayout;
    private int contentMargin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_detail);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        TextView tvTitle = (TextView) findViewById(R.id.tv_ab_title);
        // A missing extra falls back to topic 0.
        int helpPos = getIntent().getIntExtra("helppos", 0);
        // Converts 16 dp into pixels for the gap below each item, e.g. 32 px at a density of 2.0;
        // the int cast drops any fraction.
        contentMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        tvTitle.setText(HelpResources.getTitleRes(helpPos));
        contentResIds = HelpResources.getDetailResources(helpPos);
        addContentViews(contentResIds);
        findViewById(R.id.iv_ab_up).setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the exit slides to the right, the opposite of the left slide
        // HelpListActivity uses to open this screen.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * Given a list of string and/or drawable resources, adds the appropriate TextView or ImageView
     * to the content layout for each resource.
     */
    private void addContentViews(int[] resIds) {
        for (int resId : resIds) {
            // The resource type name decides which view is built; ids of any other type, such as a
            // color, produce no view and are skipped below.
            String resourceType = getResources().getResourceTypeName(resId);
            View contentView = null;
            if (resourceType.equals("string")) {
                // The string is parsed as HTML, so markup in the resource shows as styled text.
                contentView = new TextView(this);
                ((TextView) contentView).setText(Html.fromHtml(getResources().getString(resId)));
            } else if (resourceType.equals("drawable")) {
                contentView = new ImageView(this);
                ((ImageView) contentView).setImageResource(resId);
            }
            if (contentView != null) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Only a bottom margin is set, so items stack with a fixed gap and there is no
                // space above the first one.
                lp.setMargins(0, 0, 0, contentMargin);
                contentView.setLayoutParams(lp);
                contentLayout.addView(contentView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ab_up:
                finish();
                break;
            default:
                break;
        }
    }
}
