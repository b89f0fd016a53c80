/*
 * Holds four public, mutable endpoint strings. Subclasses fill them in; a field stays null unless
 * a subclass sets it.
 */
package com.brirodor.configs;

public abstract class Config {
    public  String baseUrl;
    public  String chatUrl;
    public  String sipProxy;
    public  String domainHtml;


    public String getDomainHtml() {
        return domainHtml;
    }

    public String getChatUrl() {
        return chatUrl;
    }

}
