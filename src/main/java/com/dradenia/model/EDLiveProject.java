/*
 * Holds a database name and URL as public fields, null until set, with plain getters and setters.
 */
package com.dradenia.model;

public class EDLiveProject {
	
	public EDLiveProject() {
		
	}
	
	public String getDataBaseName() {
		return dataBaseName;
	}
	public void setDataBaseName(String dataBaseName) {
		this.dataBaseName = dataBaseName;
	}
	public String getDataBaseUrl() {
		return dataBaseUrl;
	}
	public void setDataBaseUrl(String dataBaseUrl) {
		this.dataBaseUrl = dataBaseUrl;
	}
	public String dataBaseName;
	public String dataBaseUrl;

}
