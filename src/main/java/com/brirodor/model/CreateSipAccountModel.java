package com.brirodor.model;

/**
 * Object to map create Sip Account Response Message
 */
public class CreateSipAccountModel {

    /**
     * status (optional)
     * string
     */
    public String status;

    /**
     * data (optional)
     * data
     */
    public AccountData data;

    /**
     * Any field may be null when the response leaves it out, so check data and then sip before
     * reading the password.
     */
    public class AccountData {

        /**
         * name (optional)
         * string
         * Sip account username
         */
        public String name;

        /**
         * sip (optional)
         * object
         * Sip Connection Detail
         */
        public SipData sip;

    }

    public class SipData {

        /**
         * password (optional)
         * string
         * Connection password associated with sip account.
         */
        public String password;
    }
}
