/*
 * Receives the full list of name-number entries when a number's checkbox is clicked.
 */
package com.et.fundoospace.listeners;

import com.et.fundoospace.vo.NameNumber;

import java.util.ArrayList;

public interface BlockNumberListener {
    public void onNumberCheckBoxClicked(ArrayList<NameNumber> blockNumberList);
}
