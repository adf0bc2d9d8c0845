/*
 * Signals a cab booking with the chosen nearby driver and the trip details.
 */
package com.et.fundoospace.listeners;

import com.et.fundoospace.entity.NearbyDriverVO;
import com.et.fundoospace.entity.TripVO;

public interface CabBookListener {
    public void onCabBook(NearbyDriverVO nearbyDriverVO, TripVO tripVO);
}
