/*
 * Holds one timeline entry. It keeps date, week, time and time zone as text, the author email, an
 * optional note with its own date and flag, document names, shared emails and a public flag.
 * Attachments come in three forms: bitmaps, raw byte arrays and EDAttachment objects.
 * getListAttachment, getDocAttachments and getEdAttachmentList replace a null list with a new
 * empty one and keep it, while the other list getters return null until set.
 */
package com.dradenia.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class EDTimeline {
	public String date;
	public String week;
	public String time;
	public String email;
	/**
	 * Set on its own; nothing here ties it to the size of the attachment list.
	 */
	public int imageCount;
	public String timeLine;
	public String note;
	public List<Bitmap> attachment;
	/**
	 * Stored apart from the attachment list rather than read from its first element.
	 */
	public Bitmap firstBitmap;
	/**
	 * Returns null until setSharedEmailList is called.
	 */
	public List<String> getSharedEmailList() {
		return sharedEmailList;
	}
	public void setSharedEmailList(List<String> sharedEmailList) {
		this.sharedEmailList = sharedEmailList;
	}
	public String timeZone;
	public String noteDate;
	public boolean onNote;
	public List<String> docName;
	public List<String> getDocName() {
		return docName;
	}
	public void setDocName(List<String> docName) {
		this.docName = docName;
	}
	public String getNoteDate() {
		return noteDate;
	}
	public void setNoteDate(String noteDate) {
		this.noteDate = noteDate;
	}
	public boolean isOnNote() {
		return onNote;
	}
	public void setOnNote(boolean onNote) {
		this.onNote = onNote;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	/**
	 * Getter for the field attachment, though it is named getListAttachment.
	 */
	public List<Bitmap> getListAttachment() {
		if(attachment == null)
			attachment = new ArrayList<Bitmap>();
		return attachment;
	}
	public void setAttachment(List<Bitmap> attachment) {
		this.attachment = attachment;
	}
	public Bitmap getFirstBitmap() {
		return firstBitmap;
	}
	public void setFirstBitmap(Bitmap firstBitmap) {
		this.firstBitmap = firstBitmap;
	}

	public int getImageCount() {
		return imageCount;
	}
	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	public List<String> sharedEmailList;
	public List<byte[]> docAttachments;
	public List<EDAttachment> edAttachmentList;
	public List<byte[]> getDocAttachments() {
		if(docAttachments == null)
			docAttachments = new ArrayList<byte[]>();
		return docAttachments;
	}

	/**
	 * Defaults to false.
	 */
	public boolean timelineIsPublic;

	public void setDocAttachments(List<byte[]> docAttachments) {
		this.docAttachments = docAttachments;
	}
	
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	public String getTimeLine() {
		return timeLine;
	}
	public void setTimeLine(String timeLine) {
		this.timeLine = timeLine;
	}
	
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}

	public List<EDAttachment> getEdAttachmentList() {
		if(edAttachmentList==null)
			edAttachmentList=new ArrayList<>();
		return edAttachmentList;
	}

	public void setEdAttachmentList(List<EDAttachment> edAttachmentList) {
		this.edAttachmentList = edAttachmentList;
	}

	public boolean isTimelineIsPublic() {
		return timelineIsPublic;
	}

	public void setTimelineIsPublic(boolean timelineIsPublic) {
		this.timelineIsPublic = timelineIsPublic;
	}
}
