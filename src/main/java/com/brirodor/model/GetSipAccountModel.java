package com.brirodor.model;

/**
 * object to map result of request to get SIP Account
 */
public class GetSipAccountModel {

    /**
     * status (optional)
     * string
     */
    public String status;

    /**
     * data (optional)
     */
    public AccountData data;

    /**
     * Mirrors the create response, except that sip also carries a username. Every level may be
     * null when the response leaves it out.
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
         * username (optional)
         * string
         * username to log into server
         */
        public String username;

        /**
         * password (optional)
         * string
         * Connection password associated with sip account.
         */
        public String password;
    }
}
