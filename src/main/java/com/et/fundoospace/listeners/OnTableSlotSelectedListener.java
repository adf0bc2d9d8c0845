/*
 * Passes the table slot that was selected to the implementer.
 */
package com.et.fundoospace.listeners;

import com.et.fundoospace.entity.TableSlots;

public interface OnTableSlotSelectedListener {
    public void onTableSlotSelected(TableSlots selectedTableSlot);
}
