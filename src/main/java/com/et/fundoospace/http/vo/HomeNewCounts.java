package com.et.fundoospace.http.vo;

/**
 * Four counters with no validation. Any int, including a negative one, is stored as given.
 */
public class HomeNewCounts {
	private int newChannelsCount;
	private int newChatsCount;
	private int newInboxCount;
	private int newSettingsCount;
	/**
	 * All four parameters are ints in the order channels, chats, inbox, settings. Swapped
	 * arguments still compile.
	 */
	public HomeNewCounts(int newChannelsCount, int newChatsCount,
			int newInboxCount, int newSettingsCount) {
		super();
		this.newChannelsCount = newChannelsCount;
		this.newChatsCount = newChatsCount;
		this.newInboxCount = newInboxCount;
		this.newSettingsCount = newSettingsCount;
	}
	/**
	 * Leaves all four counts at 0.
	 */
	public HomeNewCounts() {
		super();
	}
	
	/**
	 * @return the newChannelsCount
	 */
	public int getNewChannelsCount() {
		return newChannelsCount;
	}
	/**
	 * @param newChannelsCount the newChannelsCount to set
	 */
	public void setNewChannelsCount(int newChannelsCount) {
		this.newChannelsCount = newChannelsCount;
	}
	/**
	 * @return the newChatsCount
	 */
	public int getNewChatsCount() {
		return newChatsCount;
	}
	/**
	 * @param newChatsCount the newChatsCount to set
	 */
	public void setNewChatsCount(int newChatsCount) {
		this.newChatsCount = newChatsCount;
	}
	/**
	 * @return the newInboxCount
	 */
	public int getNewInboxCount() {
		return newInboxCount;
	}
	/**
	 * @param newInboxCount the newInboxCount to set
	 */
	public void setNewInboxCount(int newInboxCount) {
		this.newInboxCount = newInboxCount;
	}
	/**
	 * @return the newSettingsCount
	 */
	public int getNewSettingsCount() {
		return newSettingsCount;
	}
	/**
	 * @param newSettingsCount the newSettingsCount to set
	 */
	public void setNewSettingsCount(int newSettingsCount) {
		this.newSettingsCount = newSettingsCount;
	}
	@Override
	public String toString() {
		return "HomeNewCounts [newChannelsCount=" + newChannelsCount
				+ ", newChatsCount=" + newChatsCount + ", newInboxCount="
				+ newInboxCount + ", newSettingsCount=" + newSettingsCount
				+ "]";
	}
	
	
}
