/*
 * Pairs a project name with an org.json JSONObject; unlike the Gson models beside it, it carries
 * no annotations and is filled through its setters or public fields.
 */
package com.dradenia.model.networkapi;

import org.json.JSONObject;

public class ProjectsAPIResponse {

    public String projectName;
    public JSONObject jsonObject;

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

}
