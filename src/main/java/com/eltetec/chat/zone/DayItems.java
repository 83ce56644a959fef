/*
 * Holds one calendar day together with the zone item contents listed under it; a plain holder
 * whose fields are never checked or copied.
 */
package com.eltetec.chat.zone;

import com.eltetec.entity.ZoneItemContent;

import java.util.Date;
import java.util.List;

public class DayItems
{
	private Date date;
	private List<ZoneItemContent> itemList;
	public Date getDate()
	{
		return date;
	}
	public void setDate(Date date)
	{
		this.date = date;
	}
	public List<ZoneItemContent> getItemList()
	{
		return itemList;
	}
	public void setItemList(List<ZoneItemContent> itemList)
	{
		this.itemList = itemList;
	}
	
}
