/*
 * Holds one dispute record, keeping the transaction ID, status, message, remark and timestamp as
 * Strings exactly as set. It adds a toString that prints every field in one line.
 */
package com.mivovia.Models;

//Data Model of Raise Dispute List
public class RaiseDisputeSummaryList {

    private String transID, disputeStatus, disputeMessage, dateTime, disputeRemark;


    /*
    Dispute Transaction ID
    */
    public void setTransID(String transID) {
        this.transID = transID;
    }

    public String getTransID() {
        return transID;
    }


    /*

        Dispute Status
        */
    public void setDisputeStatus(String disputeStatus) {
        this.disputeStatus = disputeStatus;
    }

    public String getDisputeStatus() {
        return disputeStatus;
    }


    /*

    Dispute Message
    */
    public void setMessage(String disputeMessage) {
        this.disputeMessage = disputeMessage;
    }

    public String getMessage() {
        return disputeMessage;
    }


    /*
    Dispute Remark
    */
    public void setDisputeRemark(String disputeRemark) {
        this.disputeRemark = disputeRemark;
    }

    public String getDisputeRemark() {
        return disputeRemark;
    }


    /*
    Dispute Date and Time
    */
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDateTime() {
        return dateTime;
    }

    /**
     * Builds the text by concatenation, so unset fields print as null, and the disputeRemark value
     * appears under the label balance. For example, with only transID set to T1 the output starts
     * RaiseDisputeSummaryList{transID='T1', disputeStatus='null'.
     */
    @Override
    public String toString() {
        return "RaiseDisputeSummaryList{" +
                "transID='" + transID + '\'' +
                ", disputeStatus='" + disputeStatus + '\'' +
                ", disputeMessage='" + disputeMessage + '\'' +
                ", dateTime='" + dateTime + '\'' +
                ", balance='" + disputeRemark + '\'' +
                '}';
    }
}
