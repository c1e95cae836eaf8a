/*
 * Input passed to the @OnMessage handler. It can be built from a request or from explicit parts,
 * and it adds access to the referenced message id.
 */
package io.evrilor.developer.bot.input;

import io.evrilor.developer.BotRequest;
import io.evrilor.developer.model.ContextObj;
import io.evrilor.developer.model.MessageObj;
import io.evrilor.developer.model.SenderObj;

public class MessageInput extends CommonInput {

    public MessageInput() {
        super();
    }

    public MessageInput(BotRequest request) {
        super(request);
    }

    public MessageInput(String botName, String channel, ContextObj contextobj, SenderObj senderobj, MessageObj messageobj) {
        super(botName, channel, contextobj, senderobj, messageobj);
    }

    public String getRefMsgId() {
        // Returns null when the message carries no referenced id.
        return messageobj.refmsgid;
    }

}
