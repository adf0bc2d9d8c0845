package com.et.fundoospace.constants;

/**
 * Features are tracked using these constants
 */
public class FeatureTrackConstants {

    /**
     * USED to track compose feature
     */
    public static final int COMPOSE = 1;

    /**
     * USED to track chat feature
     */
    public static final int CHAT = 2;

    /**
     * USED to track promos feature
     */
    public static final int PROMOS = 3;

    /**
     * USED to track deals feature
     */
    public static final int DEALS = 6;
}
