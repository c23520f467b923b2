/*
 * Models one ticket comment: text, an ID, a share flag, the emails it is shared with, Bitmaps and
 * attachments. Its three list getters create and store an empty list on first read when the field
 * is null, so later reads return that same list and additions through it persist.
 */
package com.dradenia.model.ticket;

import android.graphics.Bitmap;

import com.dradenia.model.EDAttachment;

import java.util.ArrayList;
import java.util.List;

public class EDTicketComment
{
    public String id;
    public boolean share;
    public String comment;
    public List<Bitmap> bitmapList;
    public List<String> sharedEmailList;
    public List<EDAttachment> attachmentList;

    public List<EDAttachment> getAttachmentList() {
        // The assignment inside the conditional keeps the new list in the field, unlike a getter
        // that only returns a temporary empty list.
        return attachmentList == null ? attachmentList=new ArrayList<EDAttachment>() : attachmentList;
    }

    public List<Bitmap> getBitmapList() {
        return bitmapList == null ? bitmapList=new ArrayList<Bitmap>() : bitmapList;
    }

    public String getComment() {
        return comment;
    }

    public String getId() {
        return id;
    }

    public List<String> getSharedEmailList() {
        return sharedEmailList == null ? sharedEmailList=new ArrayList<String>() : sharedEmailList;
    }

    public boolean isShare() {
        return share;
    }

    public void setAttachmentList(List<EDAttachment> attachmentList)
    {
        this.attachmentList = attachmentList;
    }

    public void setBitmapList(List<Bitmap> bitmapList)
    {
        this.bitmapList = bitmapList;
    }


    public void setComment(String comment) {
        this.comment = comment;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public void setSharedEmailList(List<String> sharedEmailList)
    {
        this.sharedEmailList = sharedEmailList;
    }

    @Override
    public String toString() {
        // Reads bitmapList and attachmentList directly rather than through the getters, so both
        // must be non-null first, for example after calling getBitmapList and getAttachmentList; a
        // null sharedEmailList just prints as "null".
        return "ID:"+id+" COMMENT:"+comment+
                " BITMAP LIST SIZE:"+bitmapList.size()+" SHARE:"+share+" SHARED EMAIL LIST:"+sharedEmailList+
                " ATTACHMENT LIST:"+attachmentList.size();
    }
}
