/*
 * Holds one daypart id together with an array of ad ids and a prime-daypart flag, as a plain
 * mutable value object.
 */
package com.et.fundoospace.http.vo;

import java.util.Arrays;

public class AdvDaypartVO {

	private long daypartId;
	private Long[] advIds;
	private boolean isPrimeDaypart;

	public long getDaypartId() {
		return daypartId;
	}

	public void setDaypartId(long daypartId) {
		this.daypartId = daypartId;
	}

	/**
	 * The accessors for advIds are named advList, so bean-style mapping sees a property called
	 * advList; the array is stored and returned by reference.
	 */
	public Long[] getAdvList() {
		return advIds;
	}

	public void setAdvList(Long[] advIds) {
		this.advIds = advIds;
	}

	public boolean isPrimeDaypart() {
		return isPrimeDaypart;
	}

	public void setPrimeDaypart(boolean isPrimeDaypart) {
		this.isPrimeDaypart = isPrimeDaypart;
	}

	@Override
	public String toString() {
		// Arrays.toString prints each ad id, or "null" when the array is unset.
		return "AdvDaypartVO [daypartId=" + daypartId + ", advIds="
				+ Arrays.toString(advIds) + ", isPrimeDaypart=" + isPrimeDaypart
				+ "]";
	}

}
