/*
 * Checks how BotProcessor routes requests to TestBot's handlers. Each test binds JSON into a
 * BotRequest, wraps a new BotResponse in a BotContext, calls invokeHandler, and inspects the
 * response. setUp registers the handlers with setAllHandlers before any invokeHandler call.
 */
package io.evrilor.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.evrilor.developer.bot.context.BotContext;
import io.evrilor.developer.db.LocalDBHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fasterxml.jackson.databind.ObjectMapper;

public class BotProcessorTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private BotProcessor processor;

    @Before
    public void setUp() throws Exception {
        // Points user.home at the temporary folder, so LocalDBHandler files land there and not in
        // the real home.
        System.setProperty("user.home", home.getRoot().getPath());
        processor = new BotProcessor();
        processor.setAllHandlers();
    }

    @Test
    public void requestPartGoesToTheHttpHandlerBeforeTheMessageType() throws Exception {
        // The request carries a msg messageobj as well as a request part. The http-typed reply
        // shows that the request part decides the handler.
        BotResponse response = invoke("{\"params\":{\"q\":\"1\"},\"request\":{\"method\":\"GET\"},"
                + "\"context\":{\"botname\":\"b\",\"channel\":\"api\"},"
                + "\"query\":{\"contextobj\":{\"contextid\":\"r\",\"channeltype\":\"web\"},\"senderobj\":{},"
                + "\"messageobj\":{\"type\":\"msg\",\"text\":\"hi\"}}}");
        assertEquals("http", response.type);
        // The fields are botname, channel, method and param q. The last is true because an HTTP
        // endpoint request has no room data.
        assertEquals("b api GET 1 true", response.body);
    }

    @Test
    public void unknownTypeReachesNoHandler() throws Exception {
        // No handler takes the video type, so nothing sets the body.
        assertNull(invoke("{\"params\":{\"botname\":\"b\"},\"query\":{\"contextobj\":{\"contextid\":\"r\",\"channeltype\":\"web\"},"
                + "\"senderobj\":{},\"messageobj\":{\"type\":\"video\",\"text\":\"hi\"}}}").body);
    }

    @Test
    public void typedReplyIsSetWithoutADatabase() throws Exception {
        BotRequest request = new ObjectMapper().readValue("{\"params\":{\"botname\":\"b\"},\"query\":{\"contextobj\":{},"
                + "\"senderobj\":{},\"messageobj\":{\"type\":\"image\",\"text\":\"http://x/cat.png\"}}}", BotRequest.class);
        BotResponse response = new BotResponse();
        // A null database handler is enough here because TestBot.onImage never touches context.db.
        processor.invokeHandler(request, new BotContext(response, new BotLogger("b"), null));
        assertEquals("image", response.type);
        assertEquals("http://x/cat.png", response.body);
    }

    private BotResponse invoke(String json) throws Exception {
        BotRequest request = new ObjectMapper().readValue(json, BotRequest.class);
        BotResponse response = new BotResponse();
        // The database handler is built from the same request, so it reads the request's bot and
        // room.
        processor.invokeHandler(request, new BotContext(response, new BotLogger("b"), new LocalDBHandler(request)));
        return response;
    }
}
