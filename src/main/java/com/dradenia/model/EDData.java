/*
 * Serializable record for one listed project database. It holds names, id, url, location, an
 * optional icon, local and sync state, document counts, size, contract fields, role flags,
 * participants and email ids, mostly behind plain accessors over public fields. getAllEmailIds and
 * getParticipantsMap replace a null field with a new empty collection and store it, so anything
 * added to the returned object is kept. compareTo returns 0 for every pair, so a stable sort such
 * as Collections.sort leaves a list of these in its existing order.
 */
package com.dradenia.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EDData implements Serializable, Comparable<EDData> {

	
	public String name;
	public String location;
	public String id;
	public String url;
	public String databaseName;
	/**
	 * Transient, so the icon is not serialized and reads back as null.
	 */
	public transient Bitmap icon;
	
	public boolean isLocalAvailable;
	public String projectImageName;
	public String projectImageURL;
	public String latitude;
	public String longitude;
	public boolean isGeoMapModule;
	public boolean isStartedSync;
	/**
	 * The local and server counts are separate fields, and nothing in this class keeps them in
	 * step.
	 */
	public int localDocumentsCount;
	public int serverDocumentsCount;
	public long databaseSize;
	public List<String> allEmailIds;

    /**
     * Has no default, so getRoleHashMap can return null.
     */
    public HashMap<String,Boolean> roleHashMap;
	
	public HashMap<String,Boolean> getRoleHashMap() {
		return roleHashMap;
	}

	public void setRoleHashMap(HashMap<String,Boolean> roleHashMap) {
		this.roleHashMap = roleHashMap;
	}

	public int getLoginRolePosition() {
		return loginRolePosition;
	}

	public void setLoginRolePosition(int loginRolePosition) {
		this.loginRolePosition = loginRolePosition;
	}

	/**
	 * Defaults to 0 until set.
	 */
	public int loginRolePosition;

    /**
     * On the first call with no map set, creates an empty map and keeps it.
     */
    public HashMap<String, ArrayList<String>> getParticipantsMap() {
        if(participantsMap== null)
			participantsMap= new HashMap<>();
        return participantsMap;
    }

    public void setParticipantsMap(HashMap<String, ArrayList<String>> participantsMap) {
        this.participantsMap = participantsMap;
    }

    public HashMap<String,ArrayList<String>> participantsMap;


    public String contractName;

    public String getContractID() {
		return contractID;
	}

	public void setContractID(String contractID) {
		this.contractID = contractID;
	}

	public String contractID;



    public String getContractName() {
		return contractName;
	}

	public void setContractName(String contractName) {
		this.contractName = contractName;
	}

	public EDData() {
		
	}


	/**
	 * Stores bulletinName as name, bulletinDate as location, bulletinId as id and
	 * edSystemContractUrl as url. listEmailIds may be null, in which case getAllEmailIds later
	 * installs an empty list.
	 */
	public EDData(String bulletinName, String bulletinDate, String bulletinId, String databaseName, Bitmap blobImage,String tabName,String edSystemContractUrl,List<String> listEmailIds)
	{
		setName(bulletinName);
		setLocation(bulletinDate);
		setId(bulletinId);
		setDatabaseName(databaseName);
		setIcon(blobImage);
		setUrl(edSystemContractUrl);
		setAllEmailIds(listEmailIds);
	}

	public List<String> getAllEmailIds()
	{
		if (allEmailIds==null)
			allEmailIds=new ArrayList<>();
		return allEmailIds;
	}

	/**
	 * Accepts null; the next getAllEmailIds call then installs a new empty list.
	 */
	public void setAllEmailIds(List<String> list)
	{
		this.allEmailIds=list;
	}

	@Override
	public int compareTo(EDData another) {
		return 0;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public boolean isLocalAvailable() {
		return isLocalAvailable;
	}

	public void setIsLocalAvailable(boolean isAvailable) {
		this.isLocalAvailable = isAvailable;
	}

	public String getProjectImageName() {
		return projectImageName;
	}

	public void setProjectImageName(String arg) {
		this.projectImageName = arg;
	}

	public String getProjectImageURL() {
		return projectImageURL;
	}

	public void setProjectImageURL(String arg) {
		this.projectImageURL = arg;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String arg) {
		this.latitude = arg;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String arg) {
		this.longitude = arg;
	}

	public boolean isGeoMapModule() {
		return isGeoMapModule;
	}

	public void setGeoMapModule(boolean arg) {
		this.isGeoMapModule = arg;
	}

	public boolean isStartedSync() {
		return isStartedSync;
	}

	public void setStartedSync(boolean arg) {
		this.isStartedSync = arg;
	}

	public int getLocalDocumentsCount() {
		return localDocumentsCount;
	}

	public void setLocalDocumentsCount(int arg) {
		this.localDocumentsCount = arg;
	}

	public int getServerDocumentsCount() {
		return serverDocumentsCount;
	}

	public void setServerDocumentsCount(int arg) {
		this.serverDocumentsCount = arg;
	}

	public long getDatabaseSize() {
		return databaseSize;
	}

	public void setDatabaseSize(long arg) {
		this.databaseSize = arg;
	}

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
