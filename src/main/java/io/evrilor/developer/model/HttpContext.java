/*
 * Jackson-bound context part of an HTTP endpoint request. Such a request may carry no botname
 * parameter, and the bot is then named only here; the tests still reach that bot's stored data
 * this way.
 */
package io.evrilor.developer.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Context of an HTTP endpoint request: the bot it is for and the channel it came in on.
 */
public class HttpContext {

    public String botname;
    /**
     * Reaches the handler as input.channel, for example api or web.
     */
    public String channel;

    public String getBotname() {
        return botname;
    }
    public void setBotname(String botname) {
        this.botname = botname;
    }
    public String getChannel() {
        return channel;
    }
    public void setChannel(String channel) {
        this.channel = channel;
    }

    public HttpContext(){

    }

    @Override
    public String toString() {
        return "HttpContext [botname=" + botname + ", channel=" + channel + "]";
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
