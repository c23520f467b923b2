/*
 * Serializable attachment record holding a type, a source, an optional name and either a bitmap or
 * an EDDocAttachment, depending on the constructor used. The bitmap field is transient, so a
 * serialized copy comes back with a null bitmap, while the type, name, source and document
 * survive.
 */
package com.dradenia.model;

import android.graphics.Bitmap;

import com.dradenia.model.ticket.EDDocAttachment;

import java.io.Serializable;

/**
 *
 * Attachment holding either a photo bitmap or a document
 *
 */
public class EDAttachment implements Serializable
{
    public String attachmentType;
    public EDDocAttachment document;
    public String source;
    public transient Bitmap photoBitmap;
    public String attachmentName;

    /**
     * Photo form without a name; attachmentName and document stay null.
     */
    public EDAttachment(String type, String source, Bitmap photoBitmap)
    {
        this.attachmentType = type;
        this.source = source;
        this.photoBitmap = photoBitmap;
    }

    /**
     * Photo form with a name; document stays null.
     */
    public EDAttachment(String attachmentType, String name, String source, Bitmap bmp)
    {
        this.attachmentType = attachmentType;
        this.attachmentName = name;
        this.source = source;
        this.photoBitmap = bmp;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public EDDocAttachment getDocument() {
        return document;
    }

    public Bitmap getPhotoBitmap() {
        return photoBitmap;
    }

    /**
     *
     * Get source of the attachment, or an empty string if none is set
     */
    public String getSource() {
        String source = this.source;
        return source == null ? "" : source;
    }

    /** Set the document of the attachment
     * @param edDocument
     */
    public void setDocument(EDDocAttachment edDocument) {
        this.document = edDocument;
    }

    public void setPhotoBitmap(Bitmap bitmap) {
        this.photoBitmap = bitmap;
    }

    /**
     * Document form; the bitmap and the name stay null.
     */
    public EDAttachment(String attachmentType, String source, EDDocAttachment document)
    {
        this.attachmentType = attachmentType;
        this.source = source;
        this.document = document;
    }
}
