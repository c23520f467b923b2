/*
 * Holds one document attachment as its file name, MIME type and raw bytes, with a toString that
 * prints the metadata and byte size.
 */
package com.dradenia.model.ticket;

public class EDDocAttachment
{
    public String docName;
    /**
     * Starts null; set it before calling toString, which reads its length and throws
     * NullPointerException on null.
     */
    public byte[] documentContent = null;
    public String mimeType;

    public String getDocName() {
        return docName;
    }

    public byte[] getDocumentContent() {
        return documentContent;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setDocumentContent(byte[] documentContent) {
        this.documentContent = documentContent;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String toString() {
        // Prints the byte count, not the content: a 2048-byte file shows "Document size:2048".
        return " Mime Type:"+mimeType+" File Name:"+docName+" Document size:"+documentContent.length;
    }
}
