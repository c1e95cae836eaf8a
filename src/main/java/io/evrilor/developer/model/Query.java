/*
 * Jackson data model grouping the three parts of a bot event query: its context, its sender and
 * its message. The property names contextobj, senderobj and messageobj match the keys LocalApp
 * places under query when it assembles an event. toJson serializes the nested objects together.
 */
package io.evrilor.developer.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class Query {

    public ContextObj contextobj;
    public SenderObj senderobj;
    public MessageObj messageobj;

    public ContextObj getContextobj() {
        return contextobj;
    }

    public void setContextobj(ContextObj contextobj) {
        this.contextobj = contextobj;
    }

    public SenderObj getSenderobj() {
        return senderobj;
    }

    public void setSenderobj(SenderObj senderobj) {
        this.senderobj = senderobj;
    }

    public MessageObj getMessageobj() {
        return messageobj;
    }

    public void setMessageobj(MessageObj messageobj) {
        this.messageobj = messageobj;
    }
    public Query(){
    
    }
    public Query(ContextObj contextobj, SenderObj senderobj, MessageObj messageobj){
        this.contextobj = contextobj;
        this.senderobj = senderobj;
        this.messageobj = messageobj;
        
    }
    @Override
    public String toString() {
        return "Query [contextobj=" + contextobj + ", senderobj=" + senderobj
                + ", messageobj=" + messageobj + "]";
    }

    public String toJson() {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            // Any serialization failure, including one in a nested object, returns an empty
            // string.
            return "";
        }
    }

}
