/*
 * Lists help topics from HelpAdapter and opens one per tap: row 0 starts HowToActivity, and every
 * other row starts HelpDetailActivity with its row index as the "helppos" extra and a
 * slide-in-left animation. The up button closes the list with a slide to the right.
 */
package com.soldara;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soldara.adapters.HelpAdapter;
import com.soldara.base.BaseActivity;

/**
 * Activity which displays a list of options that link to the Help detail page.
 * @see HelpDetailActivity
 * @see HelpAdapter
 */
public class HelpListActivity extends BaseActivity
    implements View.OnClickListener, AdapterView.OnItemClickListener {
    private HelpAdapter helpAdapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_list);
        helpAdapter = new HelpAdapter(this, getLayoutInflater());
        listView = (ListView) findViewById(R.id.lv_list);
        listView.setAdapter(helpAdapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.iv_ab_up).setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Played after super.finish so this exit animation replaces the default one.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is given no animation options, so it opens with the platform's default transition.
        if (position == 0) {
            ActivityCompat.startActivity(this, new Intent(this, HowToActivity.class), null);
        } else {
            Intent helpDetailIntent = new Intent(HelpListActivity.this, HelpDetailActivity.class);
            // The row index is passed unchanged, so row 3 shows HelpResources topic 3; the detail
            // screen reads it with a default of 0.
            helpDetailIntent.putExtra("helppos", position);
            ActivityCompat.startActivity(this, helpDetailIntent,
                    ActivityOptionsCompat.makeCustomAnimation(HelpListActivity.this,
                            R.anim.slide_in_left, R.anim.slide_out_left).toBundle());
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
