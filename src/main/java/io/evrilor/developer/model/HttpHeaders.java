/*
 * Jackson data model for common HTTP request headers, each kept as a raw string. Header names that
 * contain hyphens are mapped to camel-case fields with @JsonProperty, so JSON is read and written
 * with the header spelling; for example, the key user-agent fills userAgent. The other fields use
 * their own names, which already match. There are no getters, so Jackson serializes the public
 * fields directly.
 */
package io.evrilor.developer.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class HttpHeaders {
    public String accept;

    @JsonProperty("accept-encoding")
    public String acceptEncoding;

    @JsonProperty("accept-language")
    public String acceptLanguage;

    public String connection;
    public String cookie;
    public String host;

    @JsonProperty("upgrade-insecure-requests")
    public String upgradeInsecureRequests;

    @JsonProperty("user-agent")
    public String userAgent;

    @JsonProperty("x-forwarded-for")
    public String xForwardedFor;

    public HttpHeaders(){
        
    }

    /**
     * Parameters are assigned positionally in field declaration order.
     */
    public HttpHeaders(String accept, String acceptEncoding, String acceptLanguage, String connection, String cookie, String host, String upgradeInsecureRequests, String userAgent, String xForwardedFor){
        this.accept = accept;
        this.acceptEncoding = acceptEncoding;
        this.acceptLanguage = acceptLanguage;
        this.connection = connection;
        this.cookie = cookie;
        this.host = host;
        this.upgradeInsecureRequests = upgradeInsecureRequests;
        this.userAgent = userAgent;
        this.xForwardedFor = xForwardedFor;
    }

    @Override
    public String toString() {
        return "HttpHeaders [accept=" + accept + ", acceptEncoding="
                + acceptEncoding + ", acceptLanguage=" + acceptLanguage
                + ", connection=" + connection + ", cookie=" + cookie
                + ", host=" + host + ", upgradeInsecureRequests="
                + upgradeInsecureRequests + ", userAgent=" + userAgent
                + ", xForwardedFor=" + xForwardedFor + "]";
    }
    
    public String toJson() {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            return "";
        }
    }
}
