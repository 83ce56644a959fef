/*
 * Plain holder for one hosted app's details: its WebAppId, its name, a list of ProdApp entries,
 * the current and new version numbers, the downloading and compatible flags, and the url and
 * codebase pair. Every field is set and read through its accessor with no checks. Any field may
 * therefore be null, except webApps, which starts as an empty list until setWebApps replaces it.
 */
package com.eltetec.services.webapp;

import com.eltetec.entity.WebAppId;

import java.util.ArrayList;
import java.util.List;

public class ProdAppHost {
    private WebAppId id;
    private String name;
    private List<ProdApp> webApps = new ArrayList<ProdApp>();
    private Integer currentVersion;
    private Integer newVersion;
    private Boolean downloading, compatible;
    private String url;
    private String codebase;

    public WebAppId getId() {
        return id;
    }

    public void setId(WebAppId id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ProdApp> getWebApps() {
        return webApps;
    }

    public void setWebApps(List<ProdApp> webApps) {
        this.webApps = webApps;
    }

    public Integer getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(Integer currentVersion) {
        this.currentVersion = currentVersion;
    }

    public Integer getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(Integer newVersion) {
        this.newVersion = newVersion;
    }

    public Boolean getDownloading() {
        return downloading;
    }

    public void setDownloading(Boolean downloading) {
        this.downloading = downloading;
    }

    public Boolean getCompatible() {
        return compatible;
    }

    public void setCompatible(Boolean compatible) {
        this.compatible = compatible;
    }

    /**
     * True only when downloading is not TRUE and compatible is TRUE. A null downloading counts as
     * not downloading, while a null compatible makes the app unavailable.
     */
    public boolean available() {
        return !Boolean.TRUE.equals(downloading) && Boolean.TRUE.equals(compatible);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCodebase() {
        return codebase;
    }

    public void setCodebase(String codebase) {
        this.codebase = codebase;
    }
}
