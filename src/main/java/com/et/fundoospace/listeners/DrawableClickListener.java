/*
 * Single no-argument callback fired on a drawable click; it carries no view or position.
 */
package com.et.fundoospace.listeners;

public interface DrawableClickListener {
    void onClick();
}
