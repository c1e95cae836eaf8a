/*
 * Round-trips bot data, room data and keys through S3DBHandler. It also checks that a failed read
 * throws rather than looking like empty data, and that an HTTP endpoint request shares the bot's
 * data but has no room data. Passing true to the getters reloads from the store and drops unsaved
 * edits.
 */
package io.evrilor.developer.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.evrilor.developer.BotRequest;

import java.lang.reflect.Field;
import java.util.UUID;

import org.junit.Test;

import com.amazonaws.SdkClientException;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * S3DBHandler as AWSLambdaApp builds it when db_appname is set. Needs the stand-ins from
 * stubs/start.sh.
 */
public class S3DBHandlerTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own random bot name and
     * starts with empty data.
     */
    private final String bot = "bot-" + UUID.randomUUID();

    private BotRequest request(String json) throws Exception {
        // Every BOT in the JSON becomes the random bot name.
        return new ObjectMapper().readValue(json.replace("BOT", bot), BotRequest.class);
    }

    private BotRequest message(String room) throws Exception {
        return request("{\"params\":{\"botname\":\"BOT\"},\"query\":{\"contextobj\":{\"channeltype\":\"web\",\"contextid\":\"" + room + "\"}}}");
    }

    @Test
    public void dataAndKeysAreSavedAndReadBack() throws Exception {
        S3DBHandler first = new S3DBHandler(message("r1"));
        assertTrue(first.getBotLevelData().isEmpty());
        first.getBotLevelData().put("visits", 3);
        first.getRoomLevelData().put("topic", "café");
        first.saveData();
        // This key is written after saveData and is still read back, so putKey stores on its own.
        first.putKey("token", "abc");

        S3DBHandler again = new S3DBHandler(message("r1"));
        assertEquals(3, again.getBotLevelData().getInt("visits"));
        assertEquals("café", again.getRoomLevelData().getString("topic"));
        assertEquals("abc", again.getKey("token"));
        // Room data is kept per room, so r2 sees none of r1's.
        assertTrue(new S3DBHandler(message("r2")).getRoomLevelData().isEmpty());
        again.deleteKey("token");
        assertNull(again.getKey("token"));
    }

    @Test
    public void failedReadIsThrownAndNotTakenForMissingData() throws Exception {
        S3DBHandler db = new S3DBHandler(message("r1"));
        // The store can't be reached: nothing listens on port 1.
        Field client = S3DBHandler.class.getDeclaredField("amazonS3");
        client.setAccessible(true);
        // Puts a client aimed at that endpoint into the amazonS3 field; setAccessible lets the
        // test write the field whatever its access.
        client.set(db, AmazonS3ClientBuilder.standard().withEndpointConfiguration(new EndpointConfiguration("127.0.0.1:1", "us-east-1")).build());
        try {
            // The connection failure must escape as SdkClientException; returning empty data would
            // reach fail.
            db.getBotLevelData();
            fail("the failed read gave data");
        } catch (SdkClientException expected) {
        }
    }

    @Test
    public void httpEndpointRequestSharesBotDataButHasNoRoomData() throws Exception {
        S3DBHandler first = new S3DBHandler(message("r1"));
        first.getBotLevelData().put("visits", 1);
        first.saveData();
        // With no params and no query, the bot is named only in the context part.
        S3DBHandler http = new S3DBHandler(request("{\"request\":{\"method\":\"GET\"},\"context\":{\"botname\":\"BOT\",\"channel\":\"api\"}}"));
        assertEquals(1, http.getBotLevelData().getInt("visits"));
        // Room data is null here, not an empty object.
        assertNull(http.getRoomLevelData());
    }

    @Test
    public void reloadDropsUnsavedEdits() throws Exception {
        S3DBHandler db = new S3DBHandler(message("r1"));
        db.getBotLevelData().put("seen", true);
        db.getRoomLevelData().put("seen", true);
        // Passing true reloads from the store; nothing was saved, so "seen" is gone.
        assertFalse(db.getBotLevelData(true).has("seen"));
        assertFalse(db.getRoomLevelData(true).has("seen"));
    }
}
