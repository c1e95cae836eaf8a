/*
 * Sends requests through AWSLambdaApp.handleRequest with a Context whose logger prints and records
 * each line. Replies come from TestBot, so counts show what the store kept between requests. Other
 * tests check that failures become error replies and are logged, and exercise DynamoDBHandler's
 * keys and reloads.
 */
package io.evrilor.developer.events.aws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.LambdaLogger;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.evrilor.developer.BotRequest;
import io.evrilor.developer.BotResponse;
import io.evrilor.developer.db.DynamoDBHandler;

import java.lang.reflect.Proxy;
import java.util.UUID;

import org.junit.Test;

/**
 * AWSLambdaApp on DynamoDB, the store it takes when db_appname is not set. Needs the stand-ins
 * from stubs/start.sh.
 */
public class AWSLambdaAppTest {

    /**
     * One app serves every handle call within a test.
     */
    private final AWSLambdaApp app = new AWSLambdaApp();
    private final String bot = "bot-" + UUID.randomUUID();
    /**
     * Collects the String log lines so tests can search them for stack frames.
     */
    private final StringBuilder log = new StringBuilder();

    static BotRequest message(String bot, String room, String text) throws Exception {
        return new ObjectMapper().readValue("{\"params\":{\"botname\":\"" + bot + "\"},\"query\":{"
                + "\"contextobj\":{\"channeltype\":\"web\",\"contextid\":\"" + room + "\"},"
                + "\"senderobj\":{\"channelid\":\"u1\",\"display\":\"Ana\"},"
                + "\"messageobj\":{\"type\":\"msg\",\"text\":\"" + text + "\"}}}", BotRequest.class);
    }

    /**
     * The bot is named only in the context part; q is 7.
     */
    static BotRequest httpRequest(String bot) throws Exception {
        return new ObjectMapper().readValue("{\"params\":{\"q\":\"7\"},\"request\":{\"method\":\"GET\"},"
                + "\"context\":{\"botname\":\"" + bot + "\",\"channel\":\"api\"}}", BotRequest.class);
    }

    private BotResponse handle(BotRequest request) {
        LambdaLogger logger = new LambdaLogger() {
            public void log(String message) { System.out.println(message); log.append(message).append('\n'); }
            // Byte-array messages are printed but not recorded, so assertions see only String log
            // lines.
            public void log(byte[] message) { System.out.println(new String(message)); }
        };
        // The proxy answers getLogger with the logger above and gives null for every other Context
        // method.
        Context context = (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
                (p, m, a) -> m.getName().equals("getLogger") ? logger : null);
        return app.handleRequest(request, context);
    }

    @Test
    public void repliesAndKeepsBotAndRoomDataBetweenRequests() throws Exception {
        // r1's count goes 1 then 2; r2 starts again at 1 while the bot count reaches 3.
        assertEquals("Ana said hello (room 1, bot 1)", handle(message(bot, "r1", "hello")).body);
        assertEquals("Ana said again (room 2, bot 2)", handle(message(bot, "r1", "again")).body);
        assertEquals("Ana said elsewhere (room 1, bot 3)", handle(message(bot, "r2", "elsewhere")).body);
    }

    @Test
    public void httpEndpointRequestHasNoRoomData() throws Exception {
        BotResponse response = handle(httpRequest(bot));
        assertEquals("http", response.type);
        // 7 is param q; true means no room data.
        assertEquals(bot + " api GET 7 true", response.body);
    }

    @Test
    public void requestWithoutQueryGetsAnErrorReplyAndTheErrorIsLogged() throws Exception {
        BotRequest request = new ObjectMapper().readValue("{\"params\":{\"botname\":\"" + bot + "\"}}", BotRequest.class);
        // The error becomes an "Error:" reply rather than a thrown exception.
        assertTrue(handle(request).body.startsWith("Error:"));
        // The tab-indented frame names DynamoDBHandler's constructor, showing that the stack trace
        // was logged.
        assertTrue(log.toString().contains("\tio.evrilor.developer.db.DynamoDBHandler.<init>"));
    }

    @Test
    public void refusedSaveGivesTheStoreErrorInTheReply() throws Exception {
        // TestBot's "too big" makes room data too large, and the reply carries the store's
        // refusal.
        assertTrue(handle(message(bot, "r1", "too big")).body.startsWith("couldn't save data"));
    }

    @Test
    public void keysAreWrittenReadAndDeleted() throws Exception {
        DynamoDBHandler db = new DynamoDBHandler(message(bot, "r1", "x"));
        assertNull(db.getKey("token"));
        db.putKey("token", "abc");
        // A key written through a message request is read through an HTTP request for the same
        // bot, so keys are kept per bot, not per room.
        assertEquals("abc", new DynamoDBHandler(httpRequest(bot)).getKey("token"));
        db.deleteKey("token");
        assertNull(db.getKey("token"));
    }

    @Test
    public void reloadDropsUnsavedEdits() throws Exception {
        DynamoDBHandler db = new DynamoDBHandler(message(bot, "r1", "x"));
        db.getBotLevelData().put("seen", true);
        db.getRoomLevelData().put("seen", true);
        // Passing true reloads from the store; nothing was saved, so "seen" is gone.
        assertFalse(db.getBotLevelData(true).has("seen"));
        assertFalse(db.getRoomLevelData(true).has("seen"));
    }
}
