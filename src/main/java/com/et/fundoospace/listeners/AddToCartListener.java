/*
 * Cart additions arrive either as one item or as a whole list at once.
 */
package com.et.fundoospace.listeners;

import com.et.fundoospace.http.vo.WidShopCartItem;

import java.util.ArrayList;

public interface AddToCartListener {
    void onItemAddedToCart(WidShopCartItem item);
    void onItemsAddedToCart(ArrayList<WidShopCartItem> shopCartItems);
}
