/*
 * Jackson-bound holder for the method and body of an HTTP endpoint call; handlers read the method
 * as input.request.method, for example GET or POST.
 */
package io.evrilor.developer.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Request part of an HTTP endpoint event. Its presence sends the request to the HTTP endpoint
 * handler.
 */
public class HttpRequest {

    public String method;
    /**
     * Kept as raw text and not parsed, for example "{}".
     */
    public String body;

    public String getMethod() {
        return method;
    }
    public void setMethod(String method) {
        this.method = method;
    }
    public String getBody() {
        return body;
    }
    public void setBody(String body) {
        this.body = body;
    }

    public HttpRequest(){

    }

    @Override
    public String toString() {
        return "HttpRequest [method=" + method + ", body=" + body + "]";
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
