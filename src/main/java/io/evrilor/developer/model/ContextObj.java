/*
 * Jackson data model for the context of a bot event: bot name, channel type, context id and
 * context type, all strings. The fields are public and are also exposed through getters and
 * setters. The no-argument constructor lets Jackson build instances when reading JSON.
 */
package io.evrilor.developer.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ContextObj {
    public String botname;
    public String channeltype;
    public String contextid;
    public String contexttype;

    public String getBotname() {
        return botname;
    }
    public void setBotname(String botname) {
        this.botname = botname;
    }
    public String getChanneltype() {
        return channeltype;
    }
    public void setChanneltype(String channeltype) {
        this.channeltype = channeltype;
    }
    public String getContextid() {
        return contextid;
    }
    public void setContextid(String contextid) {
        this.contextid = contextid;
    }
    public String getContexttype() {
        return contexttype;
    }
    public void setContexttype(String contexttype) {
        this.contexttype = contexttype;
    }
    public ContextObj(){
        
    }
    public ContextObj(String botname, String channeltype, String contextid, String contexttype){
        this.botname = botname;
        this.channeltype = channeltype;
        this.contextid = contextid;
        this.contexttype = contexttype;

    }
    @Override
    public String toString() {
        return "ContextObj [botname=" + botname + ", channeltype=" + channeltype
                + ", contextid=" + contextid + ", contexttype=" + contexttype + "]";
    }
    
    public String toJson() {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            // A serialization failure yields an empty string rather than an exception, so callers
            // must treat empty output as a failure.
            return "";
        }
    }
    
}
