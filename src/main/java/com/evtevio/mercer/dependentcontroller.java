/*
 * Holds one dependent's name, gender, relationship code, birth date and start date. They are set
 * through the constructor and read by dependentadapter.
 */
package com.evtevio.mercer;

public class dependentcontroller {
    String name;
    String gender;
    String relationship;
    String dob;
    String start;
    public String getStart(){return start;}
    public String getName() {
        return name;
    }
    public String getGender() {
        return gender;
    }
    public String getRelationship() {
        return relationship;
    }
    public String getDob() {
        return dob;
    }
    /**
     * The arguments are stored in the order given, with no checks.
     */
    public dependentcontroller(String name, String gender, String relationship, String dob, String start){
        this.name = name;
        this.gender = gender;
        this.relationship = relationship;
        this.dob = dob;
        this.start = start;
    }
}
