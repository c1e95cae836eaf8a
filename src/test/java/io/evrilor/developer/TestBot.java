/*
 * Each handler answers in a form that tests can assert on. Messages report the sender, the text
 * and two running counts. Events echo their normalised text, images and files echo their text
 * under a type, and HTTP requests list the fields they received.
 */
package io.evrilor.developer;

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

import org.json.JSONObject;

/**
 * The bot that the tests' gsbot-cfg.properties names. Its replies show which handler ran and what
 * it was given.
 */
public class TestBot {

    @OnMessage
    public void onMessage(MessageInput input, BotContext context) {
        String text = input.getMessage();
        // Lets tests check that a handler which throws becomes an error reply.
        if (text.equals("fail")) {
            throw new IllegalStateException("the bot failed");
        }
        JSONObject room = context.db.getRoomLevelData();
        JSONObject bot = context.db.getBotLevelData();
        // optInt gives 0 when the key is missing, so a room's first message stores 1. A second
        // room starts its own count while the bot count keeps rising, for example "room 1, bot 3".
        room.put("count", room.optInt("count") + 1);
        bot.put("count", bot.optInt("count") + 1);
        if (text.equals("too big")) {
            // Adds 410 × 1024 = 419,840 characters to room data so that the store refuses the
            // save.
            room.put("blob", new String(new char[410 * 1024]).replace('\0', 'x'));
        }
        // Yields text such as "Ana said hello (room 1, bot 1)".
        context.sendResponse(input.getUserDisplayName() + " said " + text + " (room " + room.getInt("count")
                + ", bot " + bot.getInt("count") + ")");
    }

    @OnEvent
    public void onEvent(EventInput input, BotContext context) {
        if (input.isStartChattingEvent.check()) {
            // Start-chatting events also post a welcome with the fixed name testbot and key
            // test-key; LocalAppTest finds both in the recorded post.
            context.sendMessage("welcome " + input.getUserDisplayName(), "testbot", input.contextobj, "test-key");
        }
        // Every event, a start-chatting event too, gets an event-typed reply that echoes the
        // normalised text.
        context.sendResponse("event", input.getMessage());
    }

    @OnImage
    public void onImage(ImageInput input, BotContext context) {
        context.sendResponse("image", input.messageobj.text);
    }

    @OnFile
    public void onFile(FileInput input, BotContext context) {
        context.sendResponse("file", input.messageobj.text);
    }

    @OnHttpEndPointRequest
    public void onHttp(HttpEndPointRequestInput input, BotContext context) {
        // The final part prints whether room data is null, which it is for HTTP endpoint requests.
        context.sendResponse("http", input.botname + " " + input.channel + " " + input.request.method + " "
                + input.params.get("q") + " " + (context.db.getRoomLevelData() == null));
    }
}
