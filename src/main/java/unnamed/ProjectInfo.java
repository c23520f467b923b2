/*
 * Holds one project's fields, read from a property map, and fetches its thumbnail on demand.
 * populate keeps the map as properties, copies keys into fields and drops any cached bitmap. The
 * constructor, updateProperties and reload all go through populate. loadBitmap returns at once
 * with the cached bitmap or SessionManager's placeholder, and may queue an authorized Volley
 * request whose result goes to the BitmapCallback. Role checks read Boolean flags from the "roles"
 * map.
 */
package unnamed;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dradenia.edcontrols.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProjectInfo {
    public String projectName;
    public String location;
    public String thumbImage;
    public HashMap<String, ArrayList<String>> groupedItems;
    public int level;
    public String contract, endDate;
    public HashMap roles;
    public Bitmap bitmap;
    /**
     * Each loadBitmap call replaces the listener. Only the latest listener hears a response, even
     * a response to an earlier request.
     */
    public BitmapCallback callback;
    public ArrayList entries;
    public HashMap<String, Object> properties;
    public String projectId, archived;
    public HashMap participants;
    public int currentUserRole;
    public ArrayList ticketIds;


    public interface BitmapCallback{
        public void onBitmapLoaded(Bitmap bitmap, ProjectInfo projectInfo);
    }

    public ProjectInfo(HashMap<String, Object> entry){
        populate(entry);
    }

    /**
     * While no bitmap is cached and sync is ready, every call queues a new request. Width and
     * height 0 ask Volley for no resizing, and RGB_565 decoding is used. A loaded bitmap is not
     * kept here: only setPhoto fills the cache that getBitmap reads.
     */
    public Bitmap loadBitmap(BitmapCallback listener) {
        callback = listener;
        if (getBitmap() == null) {
            if (SessionManager.getInstance().isSyncReady()) {
                ImageRequest request = new ImageRequest(getThumbImage(), new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        if (response != null) {
                            notifyListener(response);
                        }
                    }

                }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only a 404 falls back to the placeholder. Other errors, including those
                        // with no network response, notify nothing.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                            notifyListener(SessionManager.getInstance().getProjectBitmap());
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<String, String>();
                        // The access token is read when Volley builds the headers, not when the
                        // request is created.
                        params.put("Authorization", "Bearer "
                                + SessionManager.getInstance().getAccessToken());
                        return params;
                    }
                };

                // A failure to queue is swallowed, and the caller still gets the placeholder.
                try {
                    AppController.getInstance().getRequestQueue().add(request);
                } catch (Exception e) {
                    String err = "EDCProject" + e.getMessage();
                }
            }
           return SessionManager.getInstance().getProjectBitmap();
        } else {
            return getBitmap();
        }
    }


    /** The project's library is limited ("libraryRestricted") and then shown only when "libraryEnabled" is set. */
    public boolean isLibraryRestricted() {
        // Boolean.TRUE.equals treats a missing key or a non-Boolean value as false. properties
        // must not be null; populate sets it.
        return Boolean.TRUE.equals(properties.get("libraryRestricted"));
    }

    public boolean isLibraryEnabled() {
        return Boolean.TRUE.equals(properties.get("libraryEnabled"));
    }

    public String getContract() {
        return contract;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getLocation() {
        return location;
    }

    public int getLevel(){return level;}

    public HashMap<String, ArrayList<String>>getGroupedItems(){return groupedItems;}

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getProjectName() {
        return projectName;
    }

    public HashMap getRoles() {
        return roles;
    }

    public String getProjectId() {
        return projectId;
    }

    /** An archived project can only be read. */
    public boolean isReadOnly() {
        // Any non-null "archived" value, even an empty string, makes the project read-only.
        return archived != null;
    }

    public HashMap getParticipants() {
        return participants;
    }

    public void setParticipants(HashMap participants) {
        this.participants = participants;
    }

    public void setCurrentUserRole(int role) {
        currentUserRole = role;
    }

    public void setTicketIds(ArrayList ticketIds) {
        this.ticketIds = ticketIds;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    /**
     * True only when both keys are present and each holds the Boolean.FALSE instance, because ==
     * compares references. A null roles map or a missing key gives false.
     */
    public boolean isUnaccountable(){
        HashMap roles = getRoles();
        if(roles!=null &&
                roles.containsKey("accountable") &&
                roles.get("accountable")==Boolean.FALSE &&
                roles.containsKey("support") &&
                roles.get("support")==Boolean.FALSE){
            return true;
        } else {
            return false;
        }
    }

    /**
     * A present key whose value is not a Boolean throws a ClassCastException, and a null value
     * throws a NullPointerException when unboxed. The same holds for isReporter.
     */
    public boolean isRci(){
        HashMap roles = getRoles();
        if(roles!=null && roles.containsKey("rci")) {
            String rci = " Repoeter is " + roles.get("rci");
            return (boolean) roles.get("rci");
        }else return false;
    }

    public boolean isReporter(){
        HashMap roles = getRoles();
        if(roles!=null && roles.containsKey("reporter")) {
            String reporter = " Repoeter is " + roles.get("reporter");
            return (boolean) roles.get("reporter");
        }else return false;
    }

    /**
     * The entry map itself becomes properties, so later changes to it show through
     * isLibraryEnabled and similar checks. A missing "geomap" unboxes null and throws, leaving the
     * fields above partly updated. A value of the wrong type throws a ClassCastException. Clearing
     * the bitmap makes the next loadBitmap fetch again.
     */
    public void populate(HashMap<String, Object> entry){
        properties = entry;
        projectName = (String)entry.get("projectName");
        location = (String)entry.get("location");
        thumbImage = (String)entry.get("thumbImage");
        contract = (String) entry.get("contract");
        endDate = (String) entry.get("endDate");
        boolean geomap = (Boolean)entry.get("geomap");
        roles = (HashMap)entry.get("roles");
        archived = (String) entry.get("archived");
        projectId = (String) entry.get("projectId");

        if (getBitmap() != null) {
            bitmap = null;
        }
    }

    public void notifyListener(Bitmap bitmap){
        if(callback != null){
            callback.onBitmapLoaded(bitmap, this);
        }
    }

    public void setLevel(int lev){
        level = lev;
    }

    /**
     * Creates and keeps an empty list on first use, so callers never receive null from here.
     */
    public ArrayList<String>getEntries(){
        if(entries == null){
            entries = new ArrayList<>();
        }
        return entries;
    }

    public void setEntries(ArrayList<String> entries) {
        this.entries = entries;
    }

    public void setGroupedItems(HashMap<String, ArrayList<String>>items){groupedItems = items;}

    public void updateProperties(HashMap<String, Object> entry) {
        populate(entry);
    }

    /** Re-reads the fields from the project's properties and drops the loaded photo. */
    public void reload() {
        populate(properties);
    }

    /** Users without an accountable or support role only pull the documents they take part in. */
    public boolean isEmailFiltered() {
        return TicketRepository.getInstance().getRoleLevel(roles) != 1;
    }

    /**
     * The only method that fills the bitmap cache. A later populate or reload clears it again.
     */
    public void setPhoto(Bitmap photo) {
        bitmap = photo;
    }
}
