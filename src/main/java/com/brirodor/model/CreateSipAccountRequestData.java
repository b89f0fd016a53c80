package com.brirodor.model;

/**
 * Object {@link CreateSipAccountRequestData} to map request data structure to String JSON
 * when request to create new Sip Account
 */
public class CreateSipAccountRequestData {

    public CreateSipAccountData data;

    /**
     * Builds the whole nested body in one step, from data.name to data.sip.password. Null
     * arguments are stored as given.
     */
    public CreateSipAccountRequestData(String name, String password) {
        data = new CreateSipAccountData();
        data.name = name;
        data.sip = new SipAccountData();
        data.sip.password = password;
    }


    public class CreateSipAccountData {

        public String name;
        public SipAccountData sip;
    }


    public class SipAccountData {

        public String password;
    }
}
