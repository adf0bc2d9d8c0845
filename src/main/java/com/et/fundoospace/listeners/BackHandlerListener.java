/*
 * Single hook that hands the implementer the fragment to treat as selected.
 */
package com.et.fundoospace.listeners;

import android.support.v4.app.Fragment;

public interface BackHandlerListener {
    void setSelectedFragment(Fragment fragment);
}
