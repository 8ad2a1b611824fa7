/*
 * Holds one circle entry as an integer ID plus a String name and code. Each value is stored
 * exactly as set, so an unset ID reads as 0 and unset Strings read as null.
 */
package com.mivovia.Models;

public class CircleList {

    private String circleName, circleCode;
    private int circleID;


    /*
        Circle Id
    */
    public void setCircleID(int circleID) {
        this.circleID = circleID;
    }

    public int getCircleID() {
        return circleID;
    }

    /*
    Circle Name
    */
    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getCircleName() {
        return circleName;
    }

    /*
    Circle Code
    */
    public void setCircleCode(String circleCode) {
        this.circleCode = circleCode;
    }

    public String getCircleCode() {
        return circleCode;
    }
}
