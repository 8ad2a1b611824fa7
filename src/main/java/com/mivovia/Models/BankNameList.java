/*
 * Holds one bank entry as an integer master ID and a display name, each stored through a plain
 * setter and read back through its getter with no checks.
 */
package com.mivovia.Models;

//Data Model of Bank name List
public class BankNameList {

    private String bankName, operatorDesc;
    private int masterID;


/*
    Bank Master Id
*/
    public void setBankMasterId(int masterID) {
        this.masterID = masterID;
    }

    public int getMasterID() {
        return masterID;
    }


/*
    Bank Name
*/
    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankName() {
        return bankName;
    }
}
