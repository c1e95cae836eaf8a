/*
 * Jackson data model for the sender of a bot event: channel id, channel type, a display value and
 * a secondary subdisplay value, all strings. The fields are public and mirrored by getters and
 * setters. Jackson uses the empty constructor when reading the senderobj JSON.
 */
package io.evrilor.developer.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class SenderObj {
    
    public String channelid;
    public String channeltype;
    public String display;
    public String subdisplay;

    public String getChannelid() {
        return channelid;
    }
    public void setChannelid(String channelid) {
        this.channelid = channelid;
    }
    public String getChanneltype() {
        return channeltype;
    }
    public void setChanneltype(String channeltype) {
        this.channeltype = channeltype;
    }
    public String getDisplay() {
        return display;
    }
    public void setDisplay(String display) {
        this.display = display;
    }
    public String getSubdisplay() {
        return subdisplay;
    }
    public void setSubdisplay(String subdisplay) {
        this.subdisplay = subdisplay;
    }
    
    public SenderObj(){
        
    }
    
    /**
     * Arguments are assigned in field declaration order.
     */
    public SenderObj(String channelid, String channeltype, String display, String subdisplay){
        this.channelid = channelid;
        this.channeltype = channeltype;
        this.display = display;
        this.subdisplay = subdisplay;
    }
  
    @Override
    public String toString() {
        return "SenderObj [channelid=" + channelid + ", channeltype="
                + channeltype + ", display=" + display + ", subdisplay="
                + subdisplay + "]";
    }
    
    public String toJson() {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            // A serialization failure returns an empty string instead of throwing, so callers must
            // treat empty output as an error.
            return "";
        }
    }
}
