/*
 * Small helpers for promotions: one asks the server for a promotion's details using the stored
 * user and city, and one loads a promotion's thumbnail into an ImageView.
 */
package com.et.fundoospace.util;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.http.vo.City;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;

public class PromoUtils {

    /**
     * Passes the stored user, the stored city's id and the promotion id on; the result goes to
     * webServiceListener.
     */
    public void getPromoDetails(final Context context, long advId, final WebServiceListener webServiceListener) {
        UserVO user = ETPreferenceManager.getUserVO(context);
        City city=ETPreferenceManager.getCity(context);
        WebServiceHandler.getPromoDetails(context, user,city.getId(), advId,webServiceListener);

    }



    public void setThumbnailForPromo(final Context mContext, final Adv adv, final ImageView thumbImage, final Handler handler) {

        // Loads the promotion's thumbnail URL into the view through Util's Picasso helper.
        Util.loadWithPicassoWithErrors(mContext, adv.getThumbnailURL(), thumbImage);

    }

}
