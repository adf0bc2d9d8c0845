/*
 * Declares an empty class with no fields or methods at all.
 */
package com.et.fundoospace.vo;

public class NameNumber {

}
