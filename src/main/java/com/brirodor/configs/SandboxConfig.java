package com.brirodor.configs;

public class SandboxConfig extends Config{
    public SandboxConfig() {
        super();
        // Chosen by BriroDor.setSanboxConFig. It sets the same four fields as LiveConfig.
        baseUrl= "https://cc.sandbox.example:8001";
        sipProxy = "sip.sandbox.example";
        chatUrl ="https://cc.sandbox.example:9090/assets//js/IpccChat.js";
        domainHtml = "YOUR_SANDBOX_DOMAIN_ID";
    }
}
