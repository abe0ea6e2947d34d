/*
 * Holds version and update details bound by Jackson. newversion, updurl, updtype and updinfo are
 * filled from the keys new_version, url, type and info, while current_version_update keeps its
 * field name as its key. All values stay Strings, so comparing versions or acting on the type
 * needs the caller to parse them.
 */
package com.brarolia.sbpf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionInfo {

    /**
     * Each annotation renames the whole property, so the get and set methods named after the field
     * also use the JSON key.
     */
    @JsonProperty(value = "new_version")
    private String newversion;
    @JsonProperty(value = "url")
    private String updurl;
    @JsonProperty(value = "type")
    private String updtype;
    @JsonProperty(value = "info")
    private String updinfo;
    private String current_version_update;

    public String getCurrent_version_update() {
        return current_version_update;
    }

    public String getNewversion() {
        return newversion;
    }

    public String getUpdinfo() {
        return updinfo;
    }

    public String getUpdtype() {
        return updtype;
    }

    public String getUpdurl() {
        return updurl;
    }

    public void setCurrent_version_update(String current_version_update) {
        this.current_version_update = current_version_update;
    }

    public void setNewversion(String newversion) {
        this.newversion = newversion;
    }

    public void setUpdinfo(String updinfo) {
        this.updinfo = updinfo;
    }

    public void setUpdtype(String updtype) {
        this.updtype = updtype;
    }

    public void setUpdurl(String updurl) {
        this.updurl = updurl;
    }
}
