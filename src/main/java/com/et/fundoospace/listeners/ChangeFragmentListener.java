/*
 * Asks the implementer to switch to the fragment identified by a string tag.
 */
package com.et.fundoospace.listeners;

public interface ChangeFragmentListener {
    void changeFragment(String tag);
}
