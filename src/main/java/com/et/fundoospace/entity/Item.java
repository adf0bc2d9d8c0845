/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.et.fundoospace.entity;

public class Item {
}
