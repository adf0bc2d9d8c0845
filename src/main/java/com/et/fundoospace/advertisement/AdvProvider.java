/*
 * Hands advertisement requests to AdvCache, inverting the caller's flag, so passing false here
 * allows the read-cache fallback.
 */
package com.et.fundoospace.advertisement;

import android.content.Context;

import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.http.vo.DayPart;

public class AdvProvider {
    public static Adv getAdv(Context context, boolean doNotLoadUnreadCachedAdv, DayPart currentDaypart) {
        return AdvCache.getAdv(context, !doNotLoadUnreadCachedAdv, currentDaypart);
    }

}
