/*
 * Holds one transaction summary row with ID, type, narration, amount, balance and timestamp, all
 * kept as Strings exactly as set, so unset values read back as null.
 */
package com.mivovia.Models;

//Data Model of TransactionSummaryList
public class TransactionSummarryList {


    /**
     * Amount and balance are Strings, not numbers, so any totals or comparisons need parsing
     * first; a value such as "10.50" is returned exactly as stored.
     */
    private String amount;

    private String transID, transType, narration, balance, dateTime;



    /*
    Transaction Amount
*/
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }


    /*
    Transaction ID
*/
    public void setTransID(String transID) {
        this.transID = transID;
    }

    public String getTransID() {
        return transID;
    }


    /*
 Transaction Type
*/
    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getTransType() {
        return transType;
    }


    /*
  Transaction Narration
*/
    public void setNarration(String narration) {
        this.narration = narration;
    }

    public String getNarration() {
        return narration;
    }


    /*
    Transaction Balance
*/
    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getBalance() {
        return balance;
    }



    /*
  Transaction Date
*/
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDateTime() {
        return dateTime;
    }
}
