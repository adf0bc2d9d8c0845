package com.et.fundoospace.util;

/**
 * The order being paid by card, kept between the payment screen and the gateway's return to it:
 * the promotion, order type, amount, cart and delivery (as JSON), and whether the payment status
 * has reached the server.
 */
public class CardConsts {

	public static long advId;
	public static long promoId;
	public static int type;
	public static float grandTotal;
	public static String finalOrder;
	public static String delivery;
	public static boolean isPayementStatusPosted;
}
