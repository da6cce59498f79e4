/*
 * Trigger configuration panel that lists the phone's paired Bluetooth devices and records the one
 * tapped. The device list is built once, from the Bluetooth adapter or from a restored Bundle, and
 * is shared by the adapter and the click handler. The selection is set from triggerConfig's
 * address on creation and replaced on each tap. getTriggerConfig and getTriggerName read the
 * current selection.
 */
package com.soldara.views.trigger;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.soldara.R;
import com.soldara.adapters.BluetoothDeviceAdapter;
import com.soldara.objects.BtDevice;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Lets the user pick one paired Bluetooth device (trigger type 3); the trigger config is
 * {address, name}.
 */
public class AppPanel extends TriggerConfigView implements AdapterView.OnItemClickListener {

    // ##### CONTROLS #####
    private final ListView deviceListView;
    private final LinearLayout emptyView;

    // ##### VARIABLES #####
    private final ArrayList<BtDevice> devices;
    private BtDevice selectedDevice;

    // ##### ADAPTER #####
    private final BluetoothDeviceAdapter deviceAdapter;

    public AppPanel(Context context, String[] triggerConfig,
            TriggerConfigListener listener, Bundle instanceState) {
        super(context, triggerConfig, listener);
        inflater.inflate(R.layout.triggerconfig_bluetooth, this);

        deviceListView = (ListView) findViewById(R.id.lv_bt_device_list);
        // The list does not change after construction, so the empty view's visibility is decided
        // only once.
        emptyView = (LinearLayout) findViewById(R.id.ll_empty);

        // A saved list is reused; otherwise the paired devices are read from the adapter.
        if (instanceState != null) {
            // The bundle holds only the list; the selection below again comes from triggerConfig.
            devices = instanceState.getParcelableArrayList("devicelist");
        } else {
            devices = new ArrayList<BtDevice>();
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // No adapter means the device has no Bluetooth, so nothing is paired.
            if (bluetoothAdapter != null) {
                // getBondedDevices reads the pairings the system knows at this moment; devices
                // paired later appear only when the list is built fresh.
                for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                    // A device without a name is listed by its address.
                    String name = device.getName() != null ? device.getName() : device.getAddress();
                    devices.add(new BtDevice(name, device.getAddress()));
                }
            }
        }

        deviceAdapter = new BluetoothDeviceAdapter(context, inflater, devices);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(this);

        // With no devices, the empty view is shown and no selection is attempted.
        if (devices.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            selectCurrentDevice();
        }
    }

    @Override
    public Bundle getInstanceState() {
        Bundle instanceState = new Bundle();
        // The bundle stores the same list object that the adapter shows.
        instanceState.putParcelableArrayList("devicelist", devices);
        return instanceState;
    }

    private void selectCurrentDevice() {
        // triggerConfig[0] is the saved address; if no paired device matches, nothing is selected.
        for (int i = 0; i < devices.size(); i++) {
            // The loop does not break, so with duplicate addresses the last match ends up
            // selected.
            if (triggerConfig != null && devices.get(i).address.equals(triggerConfig[0])) {
                deviceListView.setItemChecked(i, true);
                selectDevice(devices.get(i));
            }
        }
    }

    private void selectDevice(BtDevice device) {
        selectedDevice = device;
        // The adapter tints the chosen device's icon.
        HashSet<String> selectedIds = new HashSet<String>();
        // A new one-element set each time means only the latest device is marked.
        selectedIds.add(device.address);
        deviceAdapter.setSelectedIds(selectedIds);
        deviceAdapter.notifyDataSetChanged();
        setSaveEnabled(true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View clicked, int position, long id) {
        // The position indexes devices directly, which works because the adapter was built from
        // this same list.
        selectDevice(devices.get(position));
    }

    @Override
    public String[] getTriggerConfig() {
        // null means no device has been chosen.
        if (selectedDevice == null) {
            return null;
        }
        return new String[] {
                selectedDevice.address, selectedDevice.name
        };
    }

    @Override
    public String getTriggerName() {
        // Only valid after a device has been selected.
        return selectedDevice.name;
    }

    @Override
    public int getHelpText() {
        return R.string.help_select_bt_device;
    }

}
