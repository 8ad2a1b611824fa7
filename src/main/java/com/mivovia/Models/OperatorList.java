/*
 * Holds one operator entry with an integer ID and a String code, name and description, each kept
 * exactly as set through its setter, with no checks.
 */
package com.mivovia.Models;

//Data Model of Operator Name List

public class OperatorList {

   private String operatorName, operatorCode, operatorDesc;
   private int operatorID;

    /*
        Operator Id
    */
    public void setOperatorID(int operatorID) {
        this.operatorID = operatorID;
    }

    public int getOperatorID() {
        return operatorID;
    }

    /*
    Operator Code
    */
    public void setOeratorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    /*
    Operator Name
    */
    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperatorName() {
        return operatorName;
    }

    /*
    Operator Description
    */
    public void setOperatorDesc(String operatorDesc) {
        this.operatorDesc = operatorDesc;
    }

    public String getOperatorDesc() {
        return operatorDesc;
    }
}
