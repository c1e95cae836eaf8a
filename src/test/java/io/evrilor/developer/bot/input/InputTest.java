/*
 * Builds requests from JSON and checks what MessageInput and EventInput derive from them: the bot
 * name, the channel, normalised text, the unique id, the display name, the reply id and the
 * channel and event conditions.
 */
package io.evrilor.developer.bot.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.evrilor.developer.BotRequest;

import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

public class InputTest {

    /**
     * The sender's channeltype is the context's with "-sender" appended, so the assertions show
     * which object each value comes from.
     */
    private static BotRequest request(String channel, String type, String text) throws Exception {
        return new ObjectMapper().readValue("{\"params\":{\"botname\":\"b\"},\"query\":{"
                + "\"contextobj\":{\"channeltype\":\"" + channel + "\",\"contextid\":\"r\"},"
                + "\"senderobj\":{\"channelid\":\"123\",\"channeltype\":\"" + channel + "-sender\",\"display\":\"Ana\"},"
                + "\"messageobj\":{\"type\":\"" + type + "\",\"text\":\"" + text + "\",\"refmsgid\":\"m7\"}}}", BotRequest.class);
    }

    @Test
    public void messageHelpersReadTheRequest() throws Exception {
        MessageInput input = new MessageInput(request("fb", "msg", "  Hello There "));
        assertEquals("b", input.botName);
        // The channel is taken from senderobj's channeltype, not contextobj's.
        assertEquals("fb-sender", input.channel);
        // Text is trimmed and lower-cased: "  Hello There " becomes "hello there".
        assertEquals("hello there", input.getMessage());
        // The contextobj channel type and the sender channelid are joined with an underscore: fb
        // and 123 give fb_123.
        assertEquals("fb_123", input.getUniqueId());
        assertEquals("Ana", input.getUserDisplayName());
        assertEquals("m7", input.getRefMsgId());
        // isFb holds for context channel type fb and not for web.
        assertTrue(input.isFb.check());
        assertFalse(new MessageInput(request("web", "msg", "x")).isFb.check());
    }

    @Test
    public void eventConditionsCompareTheNormalisedText() throws Exception {
        // Event names are compared after the same normalisation, so surrounding spaces and any
        // case still match.
        EventInput started = new EventInput(request("web", "event", " StartChattingEvent "));
        assertTrue(started.isStartChattingEvent.check());
        assertFalse(started.isBotMappedEvent.check());
        EventInput mapped = new EventInput(request("web", "event", "BOTMAPPEDEVENT"));
        assertTrue(mapped.isBotMappedEvent.check());
        assertFalse(mapped.isStartChattingEvent.check());
    }
}
