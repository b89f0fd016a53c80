package com.brirodor.configs;

public class LiveConfig extends Config {
    public LiveConfig() {
        super();
        // This is the default environment, built in the BriroDor constructor.
        baseUrl = "https://cc.live.example:8001";
        sipProxy = "sip.live.example";
        domainHtml ="YOUR_LIVE_DOMAIN_ID";
        chatUrl = "https://cc.live.example:9090/assets//js/IpccChat.js";
    }
}
