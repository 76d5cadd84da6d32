/*
 * Holds the fields of one claim as read from the server. They are set through the constructor and
 * read through getters, for example by claimadapter when it fills a row. status holds the display
 * label, while statuscode keeps the server's raw code.
 */
package com.evtevio.mercer;

import java.util.HashMap;

public class claimcontroller {
    String carrier;
    String number;
    String uploaddate;
    String status;
    /**
     * Kept as text; claimadapter parses it as a number for display and shows it unchanged when
     * parsing fails.
     */
    String amount;
    String patient;
    String service;
    String servicedate;
    String reason;
    String provider;
    String provadd;
    String provcity;
    String provstate;
    String provzip;
    String notes;
    /**
     * Stored by reference; claimlist passes the same map to every claim it builds.
     */
    HashMap<String, String> documents;
    /**
     * Raw server code, such as "pay", from which claimlist derives the status label.
     */
    String statuscode;
    public String getCarrier() {
        return carrier;
    }

    public String getNumber() {
        return number;
    }

    public String getUploaddate() {
        return uploaddate;
    }

    public String getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }

    public String getPatient() {
        return patient;
    }

    public String getService() {
        return service;
    }

    public String getServicedate() {
        return servicedate;
    }

    public String getReason() {
        return reason;
    }

    public String getProvider() {
        return provider;
    }

    public String getProvadd() {
        return provadd;
    }

    public String getProvcity() {
        return provcity;
    }

    public String getProvstate() {
        return provstate;
    }

    public String getProvzip() {
        return provzip;
    }

    public String getNotes() {
        return notes;
    }
    public String getStatuscode(){return statuscode;}

    public HashMap<String, String> getDocuments() {
        return documents;
    }


    /**
     * The parameter order differs from the field order: documents, statuscode and carrier come
     * last. Because every argument except documents is a String, passing values out of this exact
     * order swaps fields without any compile error.
     */
    public claimcontroller(String number, String uploaddate, String status, String amount, String patient, String service, String servicedate, String reason, String provider, String provadd, String provcity, String provstate, String provzip, String notes, HashMap<String, String> documents, String statuscode, String carrier){
        this.carrier = carrier;
        this.number = number;
        this.uploaddate = uploaddate;
        this.status = status;
        this.amount = amount;
        this.patient = patient;
        this.service = service;
        this.servicedate = servicedate;
        this.reason = reason;
        this.provider = provider;
        this.provadd = provadd;
        this.provcity = provcity;
        this.provstate = provstate;
        this.provzip = provzip;
        this.notes = notes;
        this.documents = documents;
        this.statuscode = statuscode;
    }
}
