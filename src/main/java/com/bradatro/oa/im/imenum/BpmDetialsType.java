/*
 * Associates each one-letter detail type with a drawable name string, which getDrawableName
 * returns.
 */
package com.bradatro.oa.im.imenum;

public enum BpmDetialsType {

    T("bpm_topview_str"), U("bpm_topview_user"), O("bpm_topview_org"), N(
            "bpm_topview_dig"), D("bpm_topview_date"), S("bpm_topview_state"), L(
            "bpm_topview_detial"),B("bpm_topview_bool"),H("bpm_topview_other");
    private String drawableName;


    BpmDetialsType(String drawableName) {
        this.drawableName = drawableName;
    }

    public String getDrawableName() {
        return this.drawableName;
    }

    /**
     * Enum constants are single shared instances, so a value set here is seen by every user of
     * that constant for the rest of the process.
     */
    public void setDrawableName(String drawableName) {
        this.drawableName = drawableName;
    }
}
