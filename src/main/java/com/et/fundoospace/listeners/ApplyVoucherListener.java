/*
 * Passes the voucher program that was applied to the implementer.
 */
package com.et.fundoospace.listeners;

import com.et.fundoospace.entity.VoucherProgramVO;

public interface ApplyVoucherListener {
    public void onVoucherApplied(VoucherProgramVO voucherProgramVO);
}
