/*
 * Describes a named tag with a description and the ids and count of channels attached to it,
 * exposed through public fields and a few accessors.
 */
package com.et.fundoospace.http.vo;

public class Tag 
{ 
	public Long id; 
	public String cName; 
	public String cDescription; 
	public int channelCount;
	public boolean isChannelAvailable;
	public Long[] channelIds;
	
	public boolean isChannelAvailable() {
		return isChannelAvailable;
	}
	public void setChannelAvailable(boolean isChannelAvailable) {
		this.isChannelAvailable = isChannelAvailable;
	}
	public Long[] getChannelIds() {
		return channelIds;
	}
	public void setChannelIds(Long[] channelIds) {
		this.channelIds = channelIds;
	}
	
    /**
     * Displays as cName alone, or null when unset.
     */
    @Override
    public String toString()
    { 
    	return cName; 
    }
}
