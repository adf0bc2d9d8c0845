/*
 * Declares an empty class with no fields or methods; it only provides the type name.
 */
package com.et.fundoospace.http.vo;

public class WidBigShopItem {

}
