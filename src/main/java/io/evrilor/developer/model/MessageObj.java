/*
 * Jackson-bound message part of a request's query. The text field carries the user's words, or the
 * URL for images and files, and handlers read it as messageobj.text.
 */
package io.evrilor.developer.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Message part of a request. type is one of msg, event, image or file and picks the handler.
 */
public class MessageObj {

    /**
     * Any other value, for example video, reaches no handler and leaves the response body null.
     */
    public String type;
    public String text;
    /**
     * MessageInput.getRefMsgId returns this value, the id of the message being answered.
     */
    public String refmsgid;

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public String getRefmsgid() {
        return refmsgid;
    }
    public void setRefmsgid(String refmsgid) {
        this.refmsgid = refmsgid;
    }

    public MessageObj(){

    }

    @Override
    public String toString() {
        return "MessageObj [type=" + type + ", text=" + text + ", refmsgid=" + refmsgid + "]";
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
