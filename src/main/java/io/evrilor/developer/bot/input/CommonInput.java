/*
 * Builds a bot input from a request: the bot name comes from the request parameters, and the
 * context, sender and message come from the query. Accessors derive a per-user id, the display
 * name and normalized message text. The event, file, image and message inputs reuse it through
 * their constructors.
 */
package io.evrilor.developer.bot.input;

import io.evrilor.developer.BotRequest;
import io.evrilor.developer.model.ContextObj;
import io.evrilor.developer.model.MessageObj;
import io.evrilor.developer.model.SenderObj;

public class CommonInput {
    public String botName;
    public String channel;
    public ContextObj contextobj;
    public SenderObj senderobj;
    public MessageObj messageobj;
    
    public CommonInput() {

    }

    public CommonInput(String botName, String channel, ContextObj contextobj, SenderObj senderobj, MessageObj messageobj) {
        this.botName = botName;
        this.channel = channel;
        this.contextobj = contextobj;
        this.senderobj = senderobj;
        this.messageobj = messageobj;
    }

    public CommonInput(BotRequest request) {
        botName = request.params.get("botname");
        // The channel comes from the sender's channeltype, but getUniqueId and isFb read the
        // context's channeltype.
        channel = request.query.senderobj.channeltype;
        contextobj = request.query.contextobj;
        senderobj = request.query.senderobj;
        messageobj = request.query.messageobj;
    }

    public String getUniqueId() {
        // Example: channeltype "fb" and channelid "123" give "fb_123".
        return contextobj.channeltype + "_" + senderobj.channelid;
    }

    public String getUserDisplayName() {
        return senderobj.display;
    }

    public String getMessage() {
        // Example: "  Hello " becomes "hello". A null text throws a NullPointerException.
        return messageobj.text.toLowerCase().trim();
    }

    /**
     * The lambda reads contextobj each time check is called, not at construction, so it sees later
     * changes to the field.
     */
    public Condition isFb = () -> {
        return contextobj.channeltype.equals("fb");
    };  

    @Override
    public String toString() {
        return "CommonInput [botName=" + botName + ", channel=" + channel + ", contextobj=" + contextobj + ", senderobj="
                + senderobj + ", messageobj=" + messageobj + ", isFb=" + isFb + "]";
    }

    public static interface Condition {
        boolean check();
    }

}
