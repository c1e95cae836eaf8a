package io.evrilor.developer.db;

import static org.junit.Assert.assertEquals;

import io.evrilor.developer.BotRequest;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;

import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClientBuilder;
import com.amazonaws.services.dynamodbv2.document.DynamoDB;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Runs in two surefire executions of its own, whose environment sets BOT_SUB and the Cognito
 * variables for the user in stubs/cognito-users.json, once with the user's password and once with
 * a wrong one. Needs the stand-ins from stubs/start.sh.
 */
public class CognitoTest {

    private final String bot = "bot-" + UUID.randomUUID();
    private final String identity = System.getenv("BOT_SUB");

    private BotRequest message() throws Exception {
        return new ObjectMapper().readValue("{\"params\":{\"botname\":\"" + bot + "\"},"
                + "\"query\":{\"contextobj\":{\"channeltype\":\"web\",\"contextid\":\"r1\"}}}", BotRequest.class);
    }

    @Test
    public void dynamoDBDataIsKeyedByTheSignedInIdentity() throws Exception {
        new DynamoDBHandler(message()).putKey("owner", bot);
        DynamoDB plain = new DynamoDB(AmazonDynamoDBClientBuilder.standard().withRegion(Regions.US_EAST_1).build());
        assertEquals(bot, plain.getTable("botdata").getItem("botname", identity, "key", "owner").getString("value"));
    }

    @Test
    public void s3DataIsKeyedByTheSignedInIdentity() throws Exception {
        new S3DBHandler(message()).putKey("owner", bot);
        String stored = AmazonS3ClientBuilder.standard().withRegion(Regions.US_EAST_1).build()
                .getObjectAsString("s3-db-biz-api-prod-botdata", identity + ":owner");
        assertEquals(bot, new JSONObject(stored).getString("value"));
    }
}
