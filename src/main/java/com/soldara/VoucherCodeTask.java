package com.soldara;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.soldara.service.ServiceTask;

/**
 * Checks a voucher code off the main thread while an indeterminate progress dialog covers the
 * settings screen.
 */
class VoucherCodeTask extends ServiceTask {
    private ProgressDialog progressDialog;
    private String voucherCode;

    final SettingsActivity activity;

    VoucherCodeTask(SettingsActivity activity) {
        this.activity = activity;
    }


    @Override
    protected Object doInBackground(Object[] objects) {
        // Expects string parameters; only the first one, the code, is used.
        return checkVoucher((String[])objects);
    }


    @Override
    protected void onPostExecute(Object object) {
        // The result is unboxed when compared with 0, so checkVoucher must return a non-null
        // Integer. 0 means accepted, and any other code counts as rejected.
        handleVoucherResult((Integer)object);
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
        return getClient().validateVoucher(voucherCode);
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
            // The rejected code is still handed back to the activity.
            activity.onVoucherSubmitted(voucherCode);
        }
    }
}
