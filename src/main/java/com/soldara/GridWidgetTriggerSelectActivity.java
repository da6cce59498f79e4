package com.soldara;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soldara.adapters.WidgetTriggerAdapter;
import com.soldara.adapters.WidgetTriggerListener;
import com.soldara.objects.Trigger;
import com.soldara.objects.TriggerRecord;
import com.soldara.settings.SettingsManager;
import com.soldara.storage.WidgetConfigDatabase;
import com.soldara.widget.WidgetUpdater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

/**
 * Simple Activity used to select the trigger that a widget should start, then finishes.
 */
public class GridWidgetTriggerSelectActivity extends Activity implements AdapterView.OnItemClickListener,
        WidgetTriggerListener {
    /**
     * Selecting a row stores the trigger with pinned false; the action button stores it with
     * pinned true.
     */
    private ListView listView;
    private SettingsManager triggerRepository;
    private WidgetConfigDatabase widgetConfigStore;
    private TriggerRecord widgetConfig;
    private int widgetId;
    private WidgetTriggerAdapter triggerAdapter;
    private ArrayList<Trigger> triggers;
    private int widgetType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to -1 when the launching intent carries no "widgetId" extra.
        widgetId = getIntent().getIntExtra("widgetId", -1);
        widgetType = 0;
        setContentView(R.layout.activity_widget_trigger_select);
        listView = (ListView) findViewById(R.id.lv_trigger_list);
        triggerRepository = SettingsManager.getInstance(this);
        widgetConfigStore = WidgetConfigDatabase.getInstance(getApplicationContext());
        // Reads the stored config for this widget.
        widgetConfig = widgetConfigStore.getWidgetConfig(widgetId, 0);
        triggers = triggerRepository.getEnabledTriggers();
        LinkedHashSet<Long> sortOrder = triggerRepository.getTriggerOrder();
        Collections.sort(triggers, new TriggerSelectionComparator(this, sortOrder));
        // Only a pinned config marks a trigger as selected; -1 leaves every row unmarked.
        long wTriggerId = widgetConfig.pinned ? widgetConfig.selectedTriggerId : -1L;
        triggerAdapter = new WidgetTriggerAdapter(this, triggers, sortOrder, this, wTriggerId);
        listView.setAdapter(triggerAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the same sorted list handed to the adapter, so both must keep the same
        // order.
        long triggerId = triggers.get(position).triggerId;
        widgetConfig.selectedTriggerId = triggerId;
        widgetConfig.pinned = false;
        widgetConfigStore.updateWidgetConfig(widgetConfig);
        WidgetUpdater.sendUpdateForWidget(this, widgetId, widgetType);
        finish();
    }
    
    @Override
    public void onActionClick(long triggerId) {
        // Tapping the action of the trigger that is already pinned turns it off and keeps the
        // screen open. Any other trigger is stored as pinned and the screen closes.
        if (widgetConfig.pinned && widgetConfig.selectedTriggerId == triggerId) {
            // Clears the highlighted row so the list matches the now-unpinned config.
            triggerAdapter.setSelectedId(-1L);
            triggerAdapter.notifyDataSetChanged();
            widgetConfig.selectedTriggerId = triggerId;
            widgetConfig.pinned = false;
            widgetConfigStore.updateWidgetConfig(widgetConfig);
            WidgetUpdater.sendUpdateForWidget(this, widgetId, widgetType);
        } else {
            widgetConfig.selectedTriggerId = triggerId;
            widgetConfig.pinned = true;
            widgetConfigStore.updateWidgetConfig(widgetConfig);
            WidgetUpdater.sendUpdateForWidget(this, widgetId, widgetType);
            finish();            
        }
    }

}
