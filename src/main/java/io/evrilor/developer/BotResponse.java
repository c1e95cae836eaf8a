/*
 * Mutable holder that a BotContext fills while a handler runs; the tests create an empty one,
 * invoke a handler, then read type and body. toJson turns it into the JSON text that HTTP endpoint
 * replies carry.
 */
package io.evrilor.developer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The bot's reply: an optional type and the body that BotContext.sendResponse sets.
 */
public class BotResponse {

    public String type;
    /**
     * Stays null when no handler runs, as it does for an unknown message type.
     */
    public String body;

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getBody() {
        return body;
    }
    public void setBody(String body) {
        this.body = body;
    }

    public BotResponse(){

    }

    @Override
    public String toString() {
        return "BotResponse [type=" + type + ", body=" + body + "]";
    }

    /**
     * Gives an empty string if serialisation fails.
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
