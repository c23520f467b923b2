/*
 * Holds what is needed to show and describe one ticket: title, description, dates, emails of those
 * involved, two Bitmaps, map coordinates and latitude/longitude, tags, attachment names and a
 * lazily built marker View. Most String fields start as "" rather than null, and the List getters
 * create and store an empty list on first read, so an untouched object returns empty values
 * instead of null; setters can still put null back. The marker View is made once from the first
 * Context passed in and reused afterwards.
 */
package com.dradenia.model.ticket;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * We are using this class object to show single ticket marker in map view.
 * In this class we also specify the ticket capture images, Ticket title, Ticket state and its positions.
 */
public class EDTicketInfo
{
    /**
     * Holds a decoded Bitmap, not a byte array; null until set.
     */
    public Bitmap firstCapturedImageBytes;
    public Bitmap secondCapturedImageBytes;
    /**
     * Initialized to "" so a fresh ticket shows empty text; the same holds for the last-modified
     * date, description, due date, responsible email, last-modifier email and creation date.
     */
    public String ticketTitle="";
    public String ticketLastModifiedDate="";
    public String ticketDescription="";
    public String ticketDueDate="";
    /**
     * Two coordinate pairs are kept side by side: locationX/locationY here and latitude/longitude
     * below; nothing in this class converts between them.
     */
    public double locationX;
    public double locationY;
    public String ticketResponsibleEmailId="";
    /**
     * Starts as "created" for a new object; setTicketStatusIcon replaces it with any string,
     * unchecked.
     */
    public String ticketStatusIcon="created";
    /**
     * Null until set or first read through its getter, which then stores an empty list;
     * informedEmailsList, attachmentNameList, tags and docAttachmentNameList behave the same way.
     */
    public List<String> consultedEmailsList;
    public List<String> informedEmailsList;
    public String ticketId;
    public String ticketDocumentID;
    public String ticketMapID;
    /**
     * Both start at 0, so an object whose position was never set reports 0,0 rather than a missing
     * value.
     */
    public double latitude=0,longitude = 0;
    /**
     * Cached marker view, created on demand by getViewMarker.
     */
    public View viewMarker;
    public List<String> attachmentNameList;
    public String authorEmailId;
    /**
     * Zoom level kept as a String starting at "0"; numeric use needs parsing.
     */
    public String mapZoomLevel="0";
    public String ticketLastModifierEmailId="";
    public String ticketCreationDate="";
    public List<String> tags;
    /**
     * An int, so 0 until setMarkerID is called.
     */
    public int markerID;
    public String revId;
    public List<String> docAttachmentNameList;
    /**
     * No default, so it is null until set, unlike the "unarchived" default in
     * EDTicketSortAndFilters.
     */
    public String ticketArchived;

    public List<String> getAttachmentNameList() {
        // Example: on a fresh object the first call stores a new empty list; a second call returns
        // that same instance, so names added after the first call are visible.
        return attachmentNameList == null ? attachmentNameList=new ArrayList<String>() : attachmentNameList;
    }

    public String getAuthorEmailId() {
        return authorEmailId;
    }

    public List<String> getConsultedEmailsList() {
        return consultedEmailsList == null ? consultedEmailsList=new ArrayList<String>() : consultedEmailsList;
    }

    public List<String> getDocAttachmentNameList() {
        return docAttachmentNameList == null ? docAttachmentNameList=new ArrayList<String>() : docAttachmentNameList;
    }

    public Bitmap getFirstCapturedImageBytes() {
        return firstCapturedImageBytes;
    }

    public List<String> getInformedEmailsList() {
        return informedEmailsList == null ? informedEmailsList=new ArrayList<String>() : informedEmailsList;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLocationX() {
        return locationX;
    }

    public double getLocationY() {
        return locationY;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMapZoomLevel() {
        return mapZoomLevel;
    }

    public int getMarkerID() {
        return markerID;
    }

    public String getRevId() {
        return revId;
    }

    public Bitmap getSecondCapturedImageBytes() {
        return secondCapturedImageBytes;
    }

    public List<String> getTags() {
        return tags == null ? tags=new ArrayList<String>() : tags;
    }

    public String getTicketArchived() {
        return ticketArchived;
    }

    public String getTicketCreationDate() {
        return ticketCreationDate;
    }

    public String getTicketDescription() {
        return ticketDescription;
    }

    public String getTicketDocumentID() {
        return ticketDocumentID;
    }

    public String getTicketDueDate() {
        return ticketDueDate;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getTicketLastModifiedDate() {
        return ticketLastModifiedDate;
    }

    public String getTicketLastModifierEmailId() {
        return ticketLastModifierEmailId;
    }

    public String getTicketMapID() {
        return ticketMapID;
    }

    public String getTicketResponsibleEmailId() {
        return ticketResponsibleEmailId;
    }

    public String getTicketStatusIcon() {
        return ticketStatusIcon;
    }

    public String getTicketTitle() {
        return ticketTitle;
    }

    public View getViewMarker(Context context)
    {
        // Only the first call's Context is used; later calls return the stored view even when
        // given a different Context, until setViewMarker replaces it.
        if(viewMarker==null)
        {
            // Creates a plain ImageView with no image or layout set here.
            viewMarker=new ImageView(context);
        }

        return viewMarker;
    }

    public void setAttachmentNameList(List<String> attachmentNameList) {
        this.attachmentNameList = attachmentNameList;
    }

    public void setAuthorEmailId(String authorEmailId) {
        this.authorEmailId = authorEmailId;
    }

    public void setConsultedEmailsList(List<String> consultedEmailsList) {
        this.consultedEmailsList = consultedEmailsList;
    }

    public void setDocAttachmentNameList(List<String> docAttachmentNameList) {
        this.docAttachmentNameList = docAttachmentNameList;
    }

    public void setFirstCapturedImageBytes(Bitmap firstCapturedImageBytes) {
        this.firstCapturedImageBytes = firstCapturedImageBytes;
    }

    public void setInformedEmailsList(List<String> informedEmailsList) {
        this.informedEmailsList = informedEmailsList;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocationX(double locationX) {
        this.locationX = locationX;
    }

    public void setLocationY(double locationY) {
        this.locationY = locationY;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMapZoomLevel(String mapZoomLevel) {
        this.mapZoomLevel = mapZoomLevel;
    }

    public void setMarkerID(int markerID) {
        this.markerID = markerID;
    }

    public void setRevId(String revId) {
        this.revId = revId;
    }

    public void setSecondCapturedImageBytes(Bitmap secondCapturedImageBytes) {
        this.secondCapturedImageBytes = secondCapturedImageBytes;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setTicketArchived(String ticketArchived) {
        this.ticketArchived = ticketArchived;
    }

    public void setTicketCreationDate(String creationDate) {
        this.ticketCreationDate = creationDate;
    }

    public void setTicketDescription(String ticketDescription) {
        this.ticketDescription = ticketDescription;
    }

    public void setTicketDocumentID(String ticketDocumentID) {
        this.ticketDocumentID = ticketDocumentID;
    }

    public void setTicketDueDate(String ticketDueDate) {
        this.ticketDueDate = ticketDueDate;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public void setTicketLastModifiedDate(String ticketLastModifiedDate) {
        this.ticketLastModifiedDate = ticketLastModifiedDate;
    }

    public void setTicketLastModifierEmailId(String lastModifierEmailId) {
        this.ticketLastModifierEmailId = lastModifierEmailId;
    }

    public void setTicketMapID(String ticketMapID) {
        this.ticketMapID = ticketMapID;
    }

    /**
     * Stores one string as given; no parsing or list handling happens.
     */
    public void setTicketResponsibleEmailId(String edResponsibleList) {
        this.ticketResponsibleEmailId = edResponsibleList;
    }

    public void setTicketStatusIcon(String ticketStatusIcon) {
        this.ticketStatusIcon = ticketStatusIcon;
    }

    public void setTicketTitle(String ticketTitle) {
        this.ticketTitle = ticketTitle;
    }

    /**
     * Replaces the cached view, including with null, in which case the next getViewMarker call
     * builds a new ImageView.
     */
    public void setViewMarker(View viewMarker) {
        this.viewMarker = viewMarker;
    }



}
