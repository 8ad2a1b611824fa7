/*
 * Holds one recharge history row: number, amount, operator and circle names and their IDs, service
 * type ID, several transaction references, status and timestamp, all as Strings. Values are stored
 * exactly as set and nothing is checked, so unset fields read back as null.
 */
package com.mivovia.Models;

public class RechargeHistoryList {

    /**
     * These fields have default package access, unlike the private fields of the other models, so
     * classes in com.mivovia.Models can read or write them directly without the accessors. Such
     * direct access must use the capitalised names TransID, OperatorRef, ApiTransID and DateTime.
     */
    String operatorName, circleName, rechargeNumber, rechargeAmount, TransID, OperatorRef, ApiTransID, rechargeStatus, DateTime, operatorId,circleId,serviceTypeId;


    /*

    Recharge Number
*/
    public void setRechargeNumber(String rechargeNumber) {
        this.rechargeNumber = rechargeNumber;
    }

    public String getRechargeNumber() {
        return rechargeNumber;
    }

    /*

        Recharge Amount
    */
    public void setRechargeAmount(String rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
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
    Circle Name

*/
    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getCircleName() {
        return circleName;
    }


    /*
    Transaction ID

*/
    public void setTransID(String transID) {
        // No this qualifier is needed here because the parameter transID differs in case from the
        // field TransID.
        TransID = transID;
    }

    public String getTransID() {
        return TransID;
    }


    /*
    API Transaction ID
*/

    public void setAPITransID(String apiTransID) {
        ApiTransID = apiTransID;
    }

    public String getAPITransID() {
        return ApiTransID;
    }


    /*

    Operator Reference ID
*/
    public void setOperatorRef(String OperatorRef) {
        this.OperatorRef = OperatorRef;
    }

    public String getOperatorRef() {
        return OperatorRef;
    }


    /*
    Recharge Status
*/

    public void setRechargeStatus(String rechargeStatus) {
        this.rechargeStatus = rechargeStatus;
    }

    public String getRechargeStatus() {
        return rechargeStatus;
    }

    /*
    Recharge Date and Time
*/
    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }

    public String getDateTime() {
        return DateTime;
    }

    /*

    Operator ID


    */
    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorId() {
        return operatorId;
    }


    /*

        Circle ID


        */
    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getCircleId() {
        return circleId;
    }

    /*

        Service Type ID


    */
    public void setServiceTypeId(String serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public String getServiceTypeId() {
        return serviceTypeId;
    }


}
