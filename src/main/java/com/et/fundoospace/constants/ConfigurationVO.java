/*
 * Holds app-wide limits and polling intervals in one lazily created shared instance.
 * getConfiguration builds that instance on its first call, and the instance initializer fills its
 * fields from the private constants. The setters change the shared instance, and
 * onConfigurationChanged drops it, so the next getConfiguration call builds a fresh one with the
 * defaults and earlier set values are lost. The context argument is not read. Paging counts and
 * advertisement settings come straight from constants, so the setters never change them.
 */
package com.et.fundoospace.constants;

import android.content.Context;

public class ConfigurationVO {

	private static ConfigurationVO configuration = null;

	/**
	 * Returns the same instance on every call until onConfigurationChanged clears it.
	 */
	public static ConfigurationVO getConfiguration(Context context) {

		if (configuration == null) {
			configuration = new ConfigurationVO();
		}

		return configuration;
	}

	/**
	 * Callers that still hold the old instance keep its values, but it is no longer the shared
	 * one.
	 */
	public static void onConfigurationChanged() {

		configuration = null;

	}

	/**
	 * Objects built here are separate from the shared instance but start with the same defaults.
	 */
	public ConfigurationVO() {
		super();
	}

	public static final int MESSAGE_CODE_2011 = 2011;

	public static final int MESSAGE_CODE_2012 = 2012;

	public static final int MESSAGE_CODE_2013 = 2013;

	public static final int MESSAGE_CODE_2014 = 2014;

	public static final int MESSAGE_CODE_2015 = 2015;

	public static final int MESSAGE_CODE_2016 = 2016;

	private static final boolean SENT_MESSAGE_VISIBLE = true;

	/**
	 * The maximum attachment count that a client can send
	 */
	private static final int MAXIMUM_ATTACHMENT_COUNT_LIMIT = 3;

	/**
	 * Equals BYTES below, 7 * 1000 * 1000 = 7000000.
	 */
	private static final long MAXIMUM_ATTACHMENT_SIZE_LIMIT = 7000000;

	private static final long EVENT_POLL_FREQUENCY = 10000;

	private static final long PROMO_POLL_FREQUENCY = 3600000;

	private static final long CHAT_MODE_FREQUENCY = 60000;

	public static final int EXPIRY_LENGTH = 5;

	private static final long KB = 7000;

	private static final long SEVEN_MB = 7;

	private static final long THOUSAND = 1000;

	/**
	 * 7 * 1000 * 1000 = 7000000 BYTES = approx 7 MB
	 */
	private static final long BYTES = SEVEN_MB * THOUSAND * THOUSAND;

	/**
	 * THOUSAND is a long, so the product 10000000 is computed in long arithmetic.
	 */
	public static final long REQUIRED_SIZE = THOUSAND * THOUSAND * 10;

	private int maxAttachmentCount;

	private long maxAttachmentSize;

	private long eventPollFrequecy;

	private long promoPollFrequecy;

	private long chatModeFrequency;

	private boolean sentMessageVisible;

	{
		// Runs for every instance before the constructor body, so both getConfiguration and direct
		// construction start from these defaults.
		maxAttachmentCount = MAXIMUM_ATTACHMENT_COUNT_LIMIT;
		maxAttachmentSize = MAXIMUM_ATTACHMENT_SIZE_LIMIT;
		eventPollFrequecy = EVENT_POLL_FREQUENCY;
		promoPollFrequecy = PROMO_POLL_FREQUENCY;
		chatModeFrequency = CHAT_MODE_FREQUENCY;
		sentMessageVisible = SENT_MESSAGE_VISIBLE;
	}

	/**
	 * @return the maxAttachmentCount
	 */
	public int getMaxAttachmentCount() {
		return maxAttachmentCount;
	}

	/**
	 * @param maxAttachmentCount
	 *            the maxAttachmentCount to set
	 */
	public void setMaxAttachmentCount(int maxAttachmentCount) {
		this.maxAttachmentCount = maxAttachmentCount;
	}

	/**
	 * @return the maxAttachmentSize
	 */
	public long getMaxAttachmentSize() {
		return maxAttachmentSize;
	}

	/**
	 * @param maxAttachmentSize
	 *            the maxAttachmentSize to set
	 */
	public void setMaxAttachmentSize(long maxAttachmentSize) {
		this.maxAttachmentSize = maxAttachmentSize;
	}

	/**
	 * @return the eventPollFrequecy
	 */
	public long getEventPollFrequecy() {
		return eventPollFrequecy;
	}

	/**
	 * @param eventPollFrequecy
	 *            the eventPollFrequecy to set
	 */
	public void setEventPollFrequecy(long eventPollFrequecy) {
		this.eventPollFrequecy = eventPollFrequecy;
	}

	/**
	 * @return the promoPollFrequecy
	 */
	public long getPromoPollFrequecy() {
		return promoPollFrequecy;
	}

	/**
	 * @param promoPollFrequecy
	 *            the promoPollFrequecy to set
	 */
	public void setPromoPollFrequecy(long promoPollFrequecy) {
		this.promoPollFrequecy = promoPollFrequecy;
	}

	/**
	 * @return the chatModeFrequency
	 */
	public long getChatModeFrequency() {
		return chatModeFrequency;
	}

	/**
	 * @param chatModeFrequency
	 *            the chatModeFrequency to set
	 */
	public void setChatModeFrequency(long chatModeFrequency) {
		this.chatModeFrequency = chatModeFrequency;
	}

	/**
	 * @return the sentMessageVisible
	 */
	public boolean isSentMessageVisible() {
		return sentMessageVisible;
	}

	/**
	 * @param sentMessageVisible
	 *            the sentMessageVisible to set
	 */
	public void setSentMessageVisible(boolean sentMessageVisible) {
		this.sentMessageVisible = sentMessageVisible;
	}

	/**
	 * Leaves out promoPollFrequecy and chatModeFrequency.
	 */
	@Override
	public String toString() {
		return "Configuration [maxAttachmentCount=" + maxAttachmentCount
				+ ", maxAttachmentSize=" + maxAttachmentSize
				+ ", eventPollFrequecy=" + eventPollFrequecy
				+ ", sentMessageVisible=" + sentMessageVisible + "]";
	}

	private static final int CHAT_ADVERTISEMENT_COUNT = 25;

	private static final int CHAT_LOAD_MORE_COUNT = 25;

	private static final int DEAL_LOAD_MORE_COUNT = 50;

	/**
	 * 15 * 60 * 1000 = 900000, computed as int and widened to long, well within range.
	 */
	private static final long ADV_SCHEDULE_POLL_FREQUENCY = 15 * 60 * 1000;

	/**
	 * 25 * 1024 * 1024 = 26214400, computed as int and widened to long.
	 */
	private static final long ADV_MEMORY_CACHE_SIZE = 25 * 1024 * 1024;

	private static final int DOWNLOAD_SCHEDULES_FOR_DAYS = 1;

	private static final int ADV_DOWNLOAD_PER_DAYPART = 2;

	/**
	 * Returns a constant, so every instance gives the same value and no setter changes it.
	 */
	public int getLoadMoreCount() {
		return CHAT_LOAD_MORE_COUNT;
	}

	/**
	 * Static, unlike most neighbouring getters, so it can be called without an instance.
	 */
	public static int getChatAdvertisementCount() {
		return CHAT_ADVERTISEMENT_COUNT;
	}

	public int getDealsFetchLimit() {
		return DEAL_LOAD_MORE_COUNT;
	}

	public static long getAdvSchedulePollFrequency() {
		return ADV_SCHEDULE_POLL_FREQUENCY;
	}

	public int getAdvDownloadPerDaypart() {
		return ADV_DOWNLOAD_PER_DAYPART;
	}

	public int getDayCountForAdvSchedules() {
		return DOWNLOAD_SCHEDULES_FOR_DAYS;
	}

	public long getAdvMemoryCacheSize() {
		return ADV_MEMORY_CACHE_SIZE;
	}
}
