/*
 * Holds one tariff plan: an integer ID plus operator and circle IDs, amount, talktime, validity,
 * short and long descriptions and type, all kept as Strings exactly as set. Nothing is validated
 * or converted, so unset Strings read back as null and the ID as 0.
 */
package com.mivovia.Models;

public class TariffPlanList {

    private int id;
    /**
     * The operator and circle IDs are Strings here, although OperatorList and CircleList keep
     * theirs as int, so comparing them needs a conversion first.
     */
    private String operatorID, circleID, rechargeAmount, rechargeTalktime, rechargeValidity, shortDesc, longDesc, rechargeType;


    /*
   Tariff Plan id
*/
    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }


    /*
    Tariff Plan Circle ID
*/
    public void setCircleId(String circleID) {
        this.circleID = circleID;
    }

    public String getCircleId() {
        return circleID;
    }


    /*
    Operator ID
*/
    public void setOperatorID(String operatorID) {
        this.operatorID = operatorID;
    }

    public String getOperatorID() {
        return operatorID;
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
    Recharge Talktime
*/
    public void setRechargeTalktime(String rechargeTalktime) {
        this.rechargeTalktime = rechargeTalktime;
    }

    public String getRechargeTalktime() {
        return rechargeTalktime;
    }


    /*
  Recharge Validity
*/

    public void setRechargeValidity(String rechargeValidity) {
        this.rechargeValidity = rechargeValidity;
    }

    public String getRechargeValidity() {
        return rechargeValidity;
    }

    /*
  Recharge Short Description
*/
    public void setRechargeShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public String getRechargeShortDesc() {
        return shortDesc;
    }


    /*
     Recharge Long Description
   */

    public void setRechargeLongDesc(String longDesc) {
        this.longDesc = longDesc;
    }

    public String getRechargeLongDesc() {
        return longDesc;
    }


    /*
     Recharge Type
   */

    public void setRechargeType(String rechargeType) {
        this.rechargeType = rechargeType;
    }

    public String getRechargeType() {
        return rechargeType;
    }
}
