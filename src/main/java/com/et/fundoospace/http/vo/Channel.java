/*
 * Carries one channel's display, subscription, contract and favourite data as a mutable value
 * object. Most fields are public and are also reachable through getters and setters; both paths
 * read and write the same fields, so a change made through either is seen by the other.
 * friendSubscriptionCount and isContractAccepted are private, so outside code reaches them only
 * through their accessors. Boxed fields start as null and primitive ones as 0 or false until
 * something sets them.
 */
package com.et.fundoospace.http.vo;

public class Channel
{
	public String contractImageName;
	public String url;
	public String path;
	public String contractImagePath;
	public String contractText;
	public String subCName;
	/**
	 * id and tagId are boxed Longs and are null until set, while subscriptionDate below is a
	 * primitive long that starts at 0.
	 */
	public Long id;
	public String mobileNumber;
	public long subscriptionDate;
	/**
	 * A nullable Boolean with two accessor pairs: isFavMarked/setFavMarked and
	 * getIsFavMarked/setIsFavMarked all read or write this one field.
	 */
	public Boolean isFavMarked;
	public int subscriptionCount;
	public int favCount;
	private int friendSubscriptionCount;
	/**
	 * isPaid and isNew are boxed and start as null, unlike the primitive flags below, which start
	 * as false.
	 */
	public Boolean isPaid;
    public Boolean isNew;
	public Long tagId;
	public String subCDescription;
	public boolean isSelected;
	public boolean isCompulsory;
	public boolean isDeleted;
	/**
	 * Kept as a single String rather than a collection, and this class does not split or parse it.
	 */
	public String friendSubscriptionList;
	private boolean isContractAccepted;
	/**
	 * Starts at 1000 and stays there until setDisplayPriority or a direct assignment changes it.
	 */
	public int displayPriority = 1000;
	public static final int OLD = 0;
	public static final int NEW = 1;
	/**
	 * Boxes the primitive int into an Integer, so the result is never null even though the return
	 * type allows it; it is 0 until set.
	 */
	public Integer getFriendSubscriptionCount()
    {
        return friendSubscriptionCount;
    }
    public void setFriendSubscriptionCount(int friendSubscriptionCount)
    {
        this.friendSubscriptionCount = friendSubscriptionCount;
    }

    /**
	 * @return the id
	 */
	public Long getId()
	{
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Long id)
	{
		this.id = id;
	}

	/**
	 * @return the subCName
	 */
	public String getSubCName()
	{
		return subCName;
	}

	/**
	 * @param subCName
	 *            the subCName to set
	 */
	public void setSubCName(String subCName)
	{
		this.subCName = subCName;
	}

	/**
	 * @return the subCDescription
	 */
	public String getSubCDescription()
	{
		return subCDescription;
	}

	/**
	 * @param subCDescription
	 *            the subCDescription to set
	 */
	public void setSubCDescription(String subCDescription)
	{
		this.subCDescription = subCDescription;
	}

	public Long getTagId()
	{
		return tagId;
	}

	public void setTagId(Long tagId)
	{
		this.tagId = tagId;
	}

	/**
	 * @return the isSelected
	 */
	public boolean isSelected()
	{
		return isSelected;
	}

	/**
	 * @param isSelected
	 *            the isSelected to set
	 */
	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	/**
	 * @return the isDeleted
	 */
	public boolean isDeleted()
	{
		return isDeleted;
	}

	/**
	 * @param isDeleted
	 *            the isDeleted to set
	 */
	public void setDeleted(boolean isDeleted)
	{
		this.isDeleted = isDeleted;
	}

	/**
	 * @return the contractImageName
	 */
	public String getContractImageName()
	{
		return contractImageName;
	}

	/**
	 * @param contractImageName
	 *            the contractImageName to set
	 */
	public void setContractImageName(String contractImageName)
	{
		this.contractImageName = contractImageName;
	}

	/**
	 * @return the contractImagePath
	 */
	public String getContractImagePath()
	{
		return contractImagePath;
	}

	/**
	 * @param contractImagePath
	 *            the contractImagePath to set
	 */
	public void setContractImagePath(String contractImagePath)
	{
		this.contractImagePath = contractImagePath;
	}

	/**
	 * @return the contractText
	 */
	public String getContractText()
	{
		return contractText;
	}

	/**
	 * @param contractText
	 *            the contractText to set
	 */
	public void setContractText(String contractText)
	{
		this.contractText = contractText;
	}

	/**
	 * @return the isCompulsory
	 */
	public boolean isCompulsory()
	{
		return isCompulsory;
	}

	/**
	 * @param isCompulsory
	 *            the isCompulsory to set
	 */
	public void setCompulsory(boolean isCompulsory)
	{
		this.isCompulsory = isCompulsory;
	}

	public String getUrl()
	{
		return url;
	}

	public boolean isContractAccepted()
	{
		return isContractAccepted;
	}

	public void setContractAccepted(boolean isContractAccepted)
	{
		this.isContractAccepted = isContractAccepted;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getMobileNumber()
	{
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber)
	{
		this.mobileNumber = mobileNumber;
	}

	/**
	 * Same boxing as above: never null, and 0 until setSubscriptionCount is called.
	 */
	public Integer getSubscriptionCount()
	{
		return subscriptionCount;
	}

	public void setSubscriptionCount(int subscriptionCount)
	{
		this.subscriptionCount = subscriptionCount;
	}

	/**
	 * Boxes the primitive long, so the result is never null; it reads 0 until set.
	 */
	public Long getSubscriptionDate()
	{
		return subscriptionDate;
	}

	public void setSubscriptionDate(long subscriptionDate)
	{
		this.subscriptionDate = subscriptionDate;
	}

	public String getFriendSubscriptionList()
	{
		return friendSubscriptionList;
	}

	public void setFriendSubscriptionList(String friendSubscriptionList)
	{
		this.friendSubscriptionList = friendSubscriptionList;
	}
	public Boolean getIsPaid() {
		return isPaid;
	}
	public void setIsPaid(Boolean isPaid) {
		this.isPaid = isPaid;
	}
	public Boolean getIsNew() {
		return isNew;
	}
	public void setIsNew(Boolean isNew) {
		this.isNew = isNew;
	}
	
	/**
	 * Returns the Boolean without unboxing it; a caller that assigns the result to a plain boolean
	 * while the field is still null gets a NullPointerException.
	 */
	public Boolean isFavMarked() {
		return isFavMarked;
	}
	public void setFavMarked(Boolean isFavMarked) {
		this.isFavMarked = isFavMarked;
	}
	public int getFavCount() {
		return favCount;
	}
	public void setFavCount(int favCount) {
		this.favCount = favCount;
	}
	/**
	 * Reads the same field as isFavMarked(), so the two getters always agree.
	 */
	public Boolean getIsFavMarked() {
		return isFavMarked;
	}
	public void setIsFavMarked(Boolean isFavMarked) {
		this.isFavMarked = isFavMarked;
	}
	public int getDisplayPriority() {
		return displayPriority;
	}
	public void setDisplayPriority(int displayPriority) {
		this.displayPriority = displayPriority;
	}

	
}
