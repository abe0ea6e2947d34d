/*
 * Holds one support entry as seven Strings bound from JSON by Jackson through its getters and
 * setters. Unknown keys are skipped, and any key not sent stays null.
 */
package com.brarolia.sbpf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SupportBean implements Serializable {

    /**
     * Two groups share this declaration: title, details and img_url for the entry, and the
     * service_ prefixed name, content and image link. Nothing checks that either group is
     * complete. id is text, so compare it with equals.
     */
    private String details, id, img_url, service_content, service_img_url, service_name, title;

    public String getDetails() {
        return details;
    }

    public String getId() {
        return id;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getService_content() {
        return service_content;
    }

    public String getService_img_url() {
        return service_img_url;
    }

    public String getService_name() {
        return service_name;
    }

    public String getTitle() {
        return title;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setService_content(String service_content) {
        this.service_content = service_content;
    }

    public void setService_img_url(String service_img_url) {
        this.service_img_url = service_img_url;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
