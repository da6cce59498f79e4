package com.soldara.dialog;

/**
 * Receives the voucher text submitted from VoucherDialog.
 */
public interface VoucherListener
{
	void onVoucherSubmitted(String voucher);
}
