/*
 * Plain holder for one account's name, password and avatar path. It has getters and setters, no
 * checks, and every field starts null.
 */
package com.fenlerix.blecontrol.bean;

/**
 * An account: name, password (pws) and the avatar's path (url).
 */
public class PersonalBean {
    private String name;
    private String pws;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPws() {
        return pws;
    }

    public void setPws(String pws) {
        this.pws = pws;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
