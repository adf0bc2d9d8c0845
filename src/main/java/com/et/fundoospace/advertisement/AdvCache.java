/*
 * Picks an advertisement for the given day part: the unread cache is asked first, and the read
 * cache is asked only when that lookup yields null and the caller's flag is true.
 */
package com.et.fundoospace.advertisement;

import android.content.Context;

import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.http.vo.DayPart;

public class AdvCache {
    public static Adv getAdv(Context context, boolean skipUnread, DayPart currentDaypart) {
        Adv adv = getUnreadCachedAdv(context, currentDaypart);
        // A null from the chosen lookup passes straight back to the caller.
        if (null == adv && skipUnread) {
            adv = getReadCachedAdv(context);
        }
        return adv;
    }

    /**
     * Gets the previously read and cached advertised.
     */
    private static Adv getReadCachedAdv(Context context) {
        return null;
    }

    /**
     * Gets the Unread cached adv
     */
    private static Adv getUnreadCachedAdv(Context context, DayPart currentDaypart) {
        return null;
    }
}
