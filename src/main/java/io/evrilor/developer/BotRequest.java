/*
 * Jackson binds a request's JSON into this class through the no-argument constructor and the
 * setters, as the tests do with ObjectMapper.readValue. toString and toJson render the request for
 * reading, the latter with a new ObjectMapper on each call.
 */
package io.evrilor.developer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.evrilor.developer.model.HttpContext;
import io.evrilor.developer.model.HttpHeaders;
import io.evrilor.developer.model.HttpRequest;
import io.evrilor.developer.model.Query;

import java.util.Map;

/**
 * A request to the bot. A message carries params and query; an HTTP endpoint request carries
 * request, context and headers. Field names match the JSON keys in Constants.BotRequestConsts.
 */
public class BotRequest {

    /**
     * For message requests this holds botname. HTTP endpoint requests put free parameters here
     * instead, such as q.
     */
    public Map<String, String> params;
    public Query query;
    public HttpRequest request;
    public HttpContext context;
    public HttpHeaders headers;

    public Map<String, String> getParams() {
        return params;
    }
    public void setParams(Map<String, String> params) {
        this.params = params;
    }
    public Query getQuery() {
        return query;
    }
    public void setQuery(Query query) {
        this.query = query;
    }
    public HttpRequest getRequest() {
        return request;
    }
    public void setRequest(HttpRequest request) {
        this.request = request;
    }
    public HttpContext getContext() {
        return context;
    }
    public void setContext(HttpContext context) {
        this.context = context;
    }
    public HttpHeaders getHeaders() {
        return headers;
    }
    public void setHeaders(HttpHeaders headers) {
        this.headers = headers;
    }

    /**
     * Jackson needs this constructor to create the object before filling its fields.
     */
    public BotRequest(){

    }

    @Override
    public String toString() {
        return "BotRequest [params=" + params + ", query=" + query + ", request=" + request
                + ", context=" + context + ", headers=" + headers + "]";
    }

    /**
     * If serialisation fails, the result is an empty string rather than an exception.
     */
    public String toJson() {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            return "";
        }
    }
}
