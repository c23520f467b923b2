/*
 * Holds the current sort and filter choices for a list of audits: responsible-email and status
 * filters, archive state, sort position and direction, the chosen template or group, and a
 * show-all-tickets flag. clone makes a copy whose fields can be changed without touching the
 * original, since every field is a String or a primitive. clearPreviousValues resets the choices,
 * keeping some on tablets as decided by AppHelper.
 */
package com.dradenia.model.audits;

import android.content.Context;

import unnamed.AppHelper;

public class EDAuditSortAndFilter implements Cloneable
{
	public String filterResponsibleEmailId, filterStatus;
	/**
	 * Starts as "unarchived", which clearPreviousValues also restores in the cases it resets this
	 * field.
	 */
	public String auditArchived = "unarchived";
	public int sortingPosition;
	public boolean isSortingAcending;
	public String templateId, groupID;
	public String groupOrtemplateName;
	public boolean isShowAllTicket;

	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	/**
	 * Filters and sorting are always reset, but archive state and template or group selection are
	 * kept in some cases. Example: on a tablet with auditArchived "archived", templateId set and
	 * isShowAllTicket false, only the filters and sorting reset; with isShowAllTicket true,
	 * archive state returns to "unarchived" and the template and group fields become null.
	 */
	public void clearPreviousValues(Context context)
	{
		filterResponsibleEmailId = filterStatus = null;
		sortingPosition = 0;
		isSortingAcending = false;
		if (!AppHelper.getInstance().isTablet(context))
		{
			auditArchived = "unarchived";
		}

		// Must be checked before the flag is cleared below, or the template and group selection
		// would never be reset.
		if (isShowAllTicket)
		{
			auditArchived = "unarchived";
			templateId = groupID = groupOrtemplateName = null;
		}
		isShowAllTicket = false;
	}

	public String getAuditArchived()
	{
		return auditArchived;
	}

	public String getFilterResponsibleEmailId()
	{
		return filterResponsibleEmailId;
	}

	public String getFilterStatus()
	{
		return filterStatus;
	}

	public String getGroupID()
	{
		return groupID;
	}

	public String getGroupOrtemplateName()
	{
		return groupOrtemplateName;
	}

	public int getSortingPosition()
	{
		return sortingPosition;
	}

	public String getTemplateId()
	{
		return templateId;
	}

	public boolean isShowAllTicket()
	{
		return isShowAllTicket;
	}

	public boolean isSortingAcending()
	{
		return isSortingAcending;
	}

	public void setAuditArchived(String auditArchived)
	{
		this.auditArchived = auditArchived;
	}

	public void setFilterResponsibleEmailId(String filterResponsibleEmailId)
	{
		this.filterResponsibleEmailId = filterResponsibleEmailId;
	}

	public void setFilterStatus(String filterStatus)
	{
		this.filterStatus = filterStatus;
	}

	public void setGroupID(String groupID)
	{
		this.groupID = groupID;
	}

	public void setGroupOrtemplateName(String groupOrtemplateName)
	{
		this.groupOrtemplateName = groupOrtemplateName;
	}

	public void setShowAllTicket(boolean isShowAllTicket)
	{
		this.isShowAllTicket = isShowAllTicket;
	}

	public void setSortingAcending(boolean isSortingAcending)
	{
		this.isSortingAcending = isSortingAcending;
	}

	public void setSortingPosition(int sortingPosition)
	{
		this.sortingPosition = sortingPosition;
	}

	public void setTemplateId(String templateId)
	{
		this.templateId = templateId;
	}

}
