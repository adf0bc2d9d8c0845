/*
 * Holds two lists of Adv objects, one named businessPromos and one named promotions, as a plain
 * holder. Unlike the other types here it does not implement Parcelable, so it cannot be written to
 * a Parcel directly.
 */
package com.et.fundoospace.entity;

import com.et.fundoospace.http.vo.Adv;

import java.util.ArrayList;

public class MerchantPromoJSON {
    private ArrayList<Adv> businessPromos;
    private ArrayList<Adv> promotions;

    public MerchantPromoJSON() {

    }

    /**
     * Stores the given list references as they are; both stay null under the no-argument
     * constructor.
     */
    public MerchantPromoJSON(ArrayList<Adv> businessPromos, ArrayList<Adv> promotions) {
        this.businessPromos = businessPromos;
        this.promotions = promotions;
    }

    public ArrayList<Adv> getBusinessPromos() {
        return businessPromos;
    }

    public void setBusinessPromos(ArrayList<Adv> businessPromos) {
        this.businessPromos = businessPromos;
    }

    public ArrayList<Adv> getPromotions() {
        return promotions;
    }

    public void setPromotions(ArrayList<Adv> promotions) {
        this.promotions = promotions;
    }
}
