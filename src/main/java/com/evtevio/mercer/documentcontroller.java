/*
 * Pairs a document's name with its URL; both are set through the constructor and read through
 * getters.
 */
package com.evtevio.mercer;

public class documentcontroller {
    String documentname;
    String documenturl;
    public String getDocumentname() {
        return documentname;
    }
    public String getDocumenturl() {
        return documenturl;
    }
    public documentcontroller(String documentname, String documenturl){
        this.documentname = documentname;
        this.documenturl = documenturl;
    }
}
