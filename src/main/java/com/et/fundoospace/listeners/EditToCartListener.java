/*
 * Reports a cart item being deleted or edited, passing the affected item each time.
 */
package com.et.fundoospace.listeners;

import com.et.fundoospace.http.vo.WidShopCartItem;

public interface EditToCartListener {
    void onCartItemDeleted(WidShopCartItem shopCartItem);

    void onCartItemEdited(WidShopCartItem shopCartItem);
}
