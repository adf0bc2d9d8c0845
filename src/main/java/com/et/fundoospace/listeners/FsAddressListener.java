/*
 * Address callbacks: additions and deletions pass the address, while updates pass nothing.
 */
package com.et.fundoospace.listeners;

import com.et.fundoospace.entity.FsAddress;

public interface FsAddressListener {
    void onAddressAdded(FsAddress fsAddress);
    void onAddressUpdated();

    void onAddressDeleted(FsAddress fsAddress);
}
