/*
 * Plain, non-serializable holder for a project row. It holds name, location, database, status, id,
 * text coordinates, an issue count stored as text, a photo bitmap with its image name, and
 * responsibility lists. The getters return the stored objects with no null defaults, so callers
 * must handle null lists, and changes to a returned list change this project.
 */
package com.dradenia.model;

import android.graphics.Bitmap;

import java.util.List;

public class EDProject {

	public String projectName;
	public String location;
	public String database;
	public String status;
	/**
	 * Latitude and longitude are text, and this class enforces no format.
	 */
	public String latitude;
	public String longitude;
	public String projectId;
	/**
	 * Kept as a String, so any numeric parsing is left to callers.
	 */
	public String countOfIssues;
	/**
	 * A single String, unlike the three List fields beside it.
	 */
	public String accountableList;
	public List<String> consultedList;
	public List<String> supportList;

	public List<String> informedList;

	/**
	 * Held by a direct reference, so the bitmap stays reachable as long as this project is.
	 */
	public Bitmap projectPhoto;
	public String projectImageName;

	public Bitmap getProjectPhoto() {
		return projectPhoto;
	}

	public void setProjectPhoto(Bitmap projectPhoto) {
		this.projectPhoto = projectPhoto;
	}

	public String getAccountableList() {
		return accountableList;
	}

	public void setAccountableList(String accountableList) {
		this.accountableList = accountableList;
	}

	public List<String> getConsultedList() {
		return consultedList;
	}

	public void setConsultedList(List<String> consultedList) {
		this.consultedList = consultedList;
	}

	public List<String> getSupportList() {
		return supportList;
	}

	public void setSupportList(List<String> supportList) {
		this.supportList = supportList;
	}

	public List<String> getInformedList() {
		return informedList;
	}

	public void setInformedList(List<String> informedList) {
		this.informedList = informedList;
	}

	public String getCountOfIssues() {
		return countOfIssues;
	}

	public void setCountOfIssues(String countOfIssues) {
		this.countOfIssues = countOfIssues;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getProjectImageName() {
		return projectImageName;
	}

	public void setProjectImageName(String projectImageName) {
		this.projectImageName = projectImageName;
	}

}
