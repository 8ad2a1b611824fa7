/*
 * Holds two shared string constants: an SMS sender identifier and an OTP delimiter.
 */
package com.mivovia.Utils;

public class Config {

    public final static String SMS_ORIGIN = "DM-MYCASH";
    public final static String OTP_DELIMITER = ":";
}
