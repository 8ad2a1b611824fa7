/*
 * Holds one service type as an integer ID and a name, each stored as given by its setter; an unset
 * ID reads as 0 and an unset name as null.
 */
package com.mivovia.Models;

//Data Model of Service Type Name List

public class ServiceTypeList {

   private int serviceTypeID;
   private String serviceTypeName;

    /*
        Service Type  Id
    */

    public void setServiceTypeID(int serviceTypeID) {
        this.serviceTypeID = serviceTypeID;
    }

    public int getServiceTypeID() {
        return serviceTypeID;
    }


    /*
    Service Type Name
    */

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

}
