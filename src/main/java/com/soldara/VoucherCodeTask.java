package com.soldara;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.soldara.service.ServiceTask;

/**
 * Checks a voucher code off the main thread while an indeterminate progress dialog covers the
 * settings screen.
 */
class VoucherCodeTask extends ServiceTask<String, Void, Integer> {
    private ProgressDialog progressDialog;
    private String voucherCode;

    final SettingsActivity activity;

    VoucherCodeTask(SettingsActivity activity) {
        this.activity = activity;
    }


    @Override
    protected Integer doInBackground(String... codes) {
        // Only the first parameter, the code, is used.
        return checkVoucher(codes);
    }


    @Override
    protected void onPostExecute(Integer result) {
        // The result is unboxed when compared with 0, so checkVoucher must return a non-null
        // Integer. 0 means accepted, and any other code counts as rejected.
        handleVoucherResult(result);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(activity,
                activity.getString(R.string.dialog_vouchercode_progress_heading),
                activity.getString(R.string.dialog_vouchercode_progress_text),
                true);
    }

    // checks a given voucher code, returns a result code
    protected Integer checkVoucher(String... input) {
        // store the voucher code for further use
        voucherCode = input[0];

        // check the voucher code
        return getClient().lookupValue(voucherCode);
    }

    // processes the result code
    protected void handleVoucherResult(Integer result) {
        // hide the progress dialog
        progressDialog.dismiss();

        // process the result
        if (result == 0) {
            // voucher code accepted
            activity.tracker.send(new HitBuilders.EventBuilder().setCategory("activity").setAction("voucher_used").setLabel(voucherCode).build());
            activity.enablePremium(voucherCode);
        }
        else {
            // voucher code rejected
            Toast.makeText(activity.getApplicationContext(), R.string.toast_invalid_voucher_code, Toast.LENGTH_SHORT).show();
            // The dialog comes back with the rejected code, so the user can correct it.
            activity.showVoucherDialog(voucherCode);
        }
    }
}
