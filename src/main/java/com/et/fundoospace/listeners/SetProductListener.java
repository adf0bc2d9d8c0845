/*
 * Hands over the cart item for a product clicked in search results.
 */
package com.et.fundoospace.listeners;

import com.et.fundoospace.http.vo.WidShopCartItem;

public interface SetProductListener {
    public void onSearchedProductClicked(WidShopCartItem widShopCartItem);
}
