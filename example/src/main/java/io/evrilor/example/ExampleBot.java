/*
 * Answers each input kind that the annotations mark. Messages bump two counters, and may store,
 * read or delete a single note. Events greet or acknowledge, images and files get typed replies,
 * and HTTP endpoint requests get a JSON summary. The room-level and bot-level JSON objects from
 * context.db are changed in place, and no handler here saves them itself. The properties loaded
 * once in the constructor are read only when a start-chatting event is welcomed.
 */
package io.evrilor.example;

import io.evrilor.developer.annotations.OnEvent;
import io.evrilor.developer.annotations.OnFile;
import io.evrilor.developer.annotations.OnHttpEndPointRequest;
import io.evrilor.developer.annotations.OnImage;
import io.evrilor.developer.annotations.OnMessage;
import io.evrilor.developer.bot.context.BotContext;
import io.evrilor.developer.bot.input.EventInput;
import io.evrilor.developer.bot.input.FileInput;
import io.evrilor.developer.bot.input.HttpEndPointRequestInput;
import io.evrilor.developer.bot.input.ImageInput;
import io.evrilor.developer.bot.input.MessageInput;
import io.evrilor.developer.util.Constants;

import java.io.IOException;
import java.util.Properties;

import org.json.JSONObject;

/**
 * An example bot: counts messages per room and in all, keeps one note under a key, and welcomes
 * users through the message API when they start chatting.
 */
public class ExampleBot {

    /**
     * Holds the bot name and the API key that onEvent passes to sendMessage.
     */
    private final Properties config = new Properties();

    public ExampleBot() throws IOException {
        // If the resource is missing, getResourceAsStream gives null and Properties.load throws,
        // so construction fails rather than leaving config empty.
        config.load(ExampleBot.class.getClassLoader().getResourceAsStream(Constants.BOT_PROPERTIES));
    }

    @OnMessage
    public void onMessage(MessageInput input, BotContext context) {
        String text = input.getMessage();
        // When the sender has no display name, the reply addresses them by unique id instead, for
        // example fb_123 for channel fb and sender id 123.
        String user = (input.getUserDisplayName() != null) ? input.getUserDisplayName() : input.getUniqueId();

        JSONObject room = context.db.getRoomLevelData();
        JSONObject bot = context.db.getBotLevelData();
        // optInt gives 0 for a missing key, so a room's first message stores 1. The getInt calls
        // below cannot miss because both keys are written here.
        room.put("messages", room.optInt("messages") + 1);
        bot.put("messages", bot.optInt("messages") + 1);

        String reply;
        // Matching is case-sensitive on getMessage's text, which is already trimmed and
        // lower-cased, so "Remember Milk" stores "milk". A bare "remember" with no trailing space
        // falls through to the echo.
        if (text.startsWith("remember ")) {
            // There is one fixed key, so each new note replaces the last.
            context.db.putKey("note", text.substring("remember ".length()));
            reply = "I will remember that, " + user + ".";
        } else if (text.equals("recall")) {
            // getKey gives null when no note is stored, for example after "forget".
            String note = context.db.getKey("note");
            reply = (note == null) ? "I remember nothing." : "You asked me to remember: " + note;
        } else if (text.equals("forget")) {
            context.db.deleteKey("note");
            reply = "Forgotten.";
        } else {
            reply = "Hi " + user + ", you said \"" + text + "\".";
        }
        // The counts include this message because they were incremented above. A room's third
        // message after five sent elsewhere shows "messages here: 3, in all: 8".
        reply += " [messages here: " + room.getInt("messages") + ", in all: " + bot.getInt("messages")
                + (input.isFb.check() ? ", on Facebook" : "")
                + (input.getRefMsgId() != null ? ", in reply to " + input.getRefMsgId() : "") + "]";
        context.sendResponse(reply);
    }

    @OnEvent
    public void onEvent(EventInput input, BotContext context) {
        // A start-chatting event gets two replies: a welcome posted through sendMessage for the
        // event's context, with the configured name and key, and the normal response.
        if (input.isStartChattingEvent.check()) {
            context.sendMessage("Welcome, " + input.getUserDisplayName() + "! Say anything, or \"remember <a note>\".",
                    config.getProperty(Constants.BOT_NAME), input.contextobj, config.getProperty(Constants.GS_APIKEY));
            context.sendResponse("Hello " + input.getUserDisplayName() + ", nice to meet you.");
        } else if (input.isBotMappedEvent.check()) {
            context.sendResponse("Thanks for adding me to room " + input.contextobj.contextid + ".");
        } else {
            // The echoed event name is the normalised text, for example botmappedevent.
            context.sendResponse("Event \"" + input.getMessage() + "\" noted.");
        }
    }

    @OnImage
    public void onImage(ImageInput input, BotContext context) {
        // The first argument becomes the response type and the second the body.
        context.sendResponse("image", "Nice picture, " + input.getUserDisplayName() + ": " + input.messageobj.text);
    }

    @OnFile
    public void onFile(FileInput input, BotContext context) {
        context.sendResponse("file", "Got your file: " + input.messageobj.text);
    }

    @OnHttpEndPointRequest
    public void onHttpEndPointRequest(HttpEndPointRequestInput input, BotContext context) {
        // Room data is not read because HTTP endpoint requests have none. optInt gives 0 if no
        // message has been counted yet.
        JSONObject answer = new JSONObject()
                .put("bot", input.botname)
                .put("channel", input.channel)
                .put("params", input.params)
                .put("messages", context.db.getBotLevelData().optInt("messages"));
        // The body is the JSON object's text, with the type set to json.
        context.sendResponse("json", answer.toString());
    }
}
