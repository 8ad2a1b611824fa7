/*
 * Holds one row of fund request history. Every value, including the amount, cheque date and
 * timestamp, is kept as an unparsed String exactly as set. Values are written through setters and
 * read through getters with no validation, so anything never set reads back as null.
 */
package com.mivovia.Models;

public class FundRequestHistoryList {


    /**
     * All ten fields are Strings, so code that sorts or totals amounts or dates must parse them
     * itself; a value such as "1500.00" comes back exactly as stored.
     */
    private String fromBankName,toBankName,paymentMode,paymentProof,amount,chequeOrDDNumber,chequeDate,remark,requestStatus,dateTime;



    /*
    Bank Name From
*/
    public void setFromBankName(String fromBankName) {
        this.fromBankName = fromBankName;
    }

    public String getFromBankName() {
        return fromBankName;
    }


    /*
    Bank Name To
*/
    public void setToBankName(String toBankName) {
        this.toBankName = toBankName;
    }

    public String getToBankName() {
        return toBankName;
    }


    /*
    Payment Mode
*/
    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getPaymentMode() {
        return paymentMode;
    }


    /*
    Payment Proof
*/

    public void setPaymentProof(String paymentProof) {
        this.paymentProof = paymentProof;
    }

    public String getPaymentProof() {
        return paymentProof;
    }


    /*
    Amount
*/
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }


    /*
    CHQ/DD Num
*/
    public void setChequeOrDDNumber(String chequeNum) {
        this.chequeOrDDNumber = chequeNum;
    }

    public String getChequeOrDDNumber() {
        return chequeOrDDNumber;
    }

    /*
    Cheque Date
*/
    public void setChequeDate(String chequeDate) {
        this.chequeDate = chequeDate;
    }

    public String getChequeDate() {
        return chequeDate;
    }

    /*
   Remark
*/

    public void setremark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    /*
    Request Status
*/

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    public String getRequestStatus() {
        return requestStatus;
    }


    /*
   Fund Request History Date
*/
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDateTime() {
        return dateTime;
    }
}
