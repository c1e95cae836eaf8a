/*
 * Stores bot data as items in one DynamoDB table. Each item is keyed by a bot identifier as
 * partition value and a string key as sort value, and its payload sits in a single string
 * attribute. The constructor takes that identifier and an optional room key from the request, then
 * builds the table client, first trying to exchange Cognito user-pool credentials from the
 * environment for temporary session credentials. The bot-wide and room objects are read lazily
 * into fields and returned by reference, so callers change them in place and saveData writes them
 * back. Plain keys bypass that cache and go to the table on every call.
 */
package io.evrilor.developer.db;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentity;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClientBuilder;
import com.amazonaws.services.cognitoidentity.model.Credentials;
import com.amazonaws.services.cognitoidentity.model.GetCredentialsForIdentityRequest;
import com.amazonaws.services.cognitoidentity.model.GetCredentialsForIdentityResult;
import com.amazonaws.services.cognitoidp.AWSCognitoIdentityProvider;
import com.amazonaws.services.cognitoidp.AWSCognitoIdentityProviderClientBuilder;
import com.amazonaws.services.cognitoidp.model.AdminInitiateAuthRequest;
import com.amazonaws.services.cognitoidp.model.AdminInitiateAuthResult;
import com.amazonaws.services.cognitoidp.model.AuthFlowType;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDB;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClientBuilder;
import com.amazonaws.services.dynamodbv2.document.DynamoDB;
import com.amazonaws.services.dynamodbv2.document.Item;
import com.amazonaws.services.dynamodbv2.document.Table;
import com.amazonaws.services.dynamodbv2.document.spec.DeleteItemSpec;
import com.amazonaws.services.dynamodbv2.document.spec.GetItemSpec;
import com.amazonaws.services.dynamodbv2.model.AmazonDynamoDBException;

import io.evrilor.developer.BotRequest;
import io.evrilor.developer.exceptions.BotDBException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DynamoDBHandler implements DBHandler {

	// AWS Dynamo DB stuff
	private DynamoDB dynamoDB;
	/**
	 * Used only during the constructor's login, and shut down once the credentials call has
	 * returned.
	 */
	private AWSCognitoIdentityProvider cognitoProvider;

	// Cognito details
	private String userPoolId = null;
	private String clientId = null;
	private String botKey = null;
	private String botPass = null;
	/**
	 * When set, this also replaces the bot name as the partition value, whether or not the login
	 * succeeds.
	 */
	private String botSub = null;

	// Dynamo DB Table and Keys
	private static final String DYNAMO_TABLE = "botdata";
	private static final String PRIMARY_KEY =  "botname";
	private static final String SORT_KEY =  "key";
	private static final String DATA =  "value";
	private static final String BOT_LEVEL_DATA_KEY = "bot:global";
	/**
	 * Sort key of the room object; for example, contextid 42 and channeltype web give room:42_web.
	 * It stays null when the request field is set, and then no room data is read.
	 */
	private String roomLevelDataKey = null;

	private Table table;
	/**
	 * Partition value shared by every read, write and delete, so all keys of one bot sit under one
	 * partition.
	 */
	private String primaryKeyValue = null;

	private JSONObject botLevelData 	= null;
	private JSONObject roomLevelData = null;

	public DynamoDBHandler(BotRequest request) {
		// Without the request field, the bot is named by the botname parameter and also gets a
		// room key from its query context; otherwise only the context's bot name is used.
		if(request.request == null) {
			primaryKeyValue = request.params.get("botname");
			roomLevelDataKey = "room:" + request.query.contextobj.contextid + "_" + request.query.contextobj.channeltype;
		} else {
			primaryKeyValue = request.context.botname;
		}

		userPoolId = System.getenv("USER_POOL_ID");
		clientId = System.getenv("CLIENT_ID");
		botKey = System.getenv("BOT_KEY");
		botPass = System.getenv("BOT_PASS");
		botSub = System.getenv("BOT_SUB");

		if (botSub != null) {
			try {

				long cognitoOpTime = System.currentTimeMillis();

				AdminInitiateAuthRequest authRequest = new AdminInitiateAuthRequest();

				authRequest.withUserPoolId(userPoolId);
				authRequest.withClientId(clientId);
				// ADMIN_NO_SRP_AUTH sends the user name and password directly, so the ID token
				// comes back from a single call without an SRP exchange.
				authRequest.withAuthFlow(AuthFlowType.ADMIN_NO_SRP_AUTH);

				Map<String, String> authParameters = new HashMap<String, String>();
				authParameters.put("USERNAME", botKey);
				authParameters.put("PASSWORD", botPass);
				authRequest.withAuthParameters(authParameters);

				cognitoProvider = AWSCognitoIdentityProviderClientBuilder.standard().withRegion(Regions.US_EAST_1).build();

				AdminInitiateAuthResult result = cognitoProvider.adminInitiateAuth(authRequest);

				String idToken = result.getAuthenticationResult().getIdToken();

				GetCredentialsForIdentityRequest getCredentialsForIdentityRequest = new GetCredentialsForIdentityRequest();

				getCredentialsForIdentityRequest.withIdentityId(botSub);
				// The logins map is keyed by the user pool's provider name, which lets the
				// identity pool accept the ID token for the identity given in BOT_SUB.
				getCredentialsForIdentityRequest.addLoginsEntry("cognito-idp.us-east-1.amazonaws.com/" + userPoolId, idToken);

				AmazonCognitoIdentity cognitoIdentityClient = AmazonCognitoIdentityClientBuilder.standard().withRegion(Regions.US_EAST_1).build();

				GetCredentialsForIdentityResult getCredentialsForIdentityResult = cognitoIdentityClient.getCredentialsForIdentity(getCredentialsForIdentityRequest);

				cognitoProvider.shutdown();
				cognitoIdentityClient.shutdown();

				//AWS Credentials instance
				Credentials credentials = getCredentialsForIdentityResult.getCredentials();

				// Temporary credentials need the session token alongside the key pair to be
				// accepted.
				BasicSessionCredentials basicCredentials = new BasicSessionCredentials(credentials.getAccessKeyId(),credentials.getSecretKey(),credentials.getSessionToken());

				AWSStaticCredentialsProvider awsStaticCredentialsProvider = new AWSStaticCredentialsProvider(basicCredentials);

				dynamoDB = new DynamoDB(AmazonDynamoDBClientBuilder.standard().withCredentials(awsStaticCredentialsProvider).withRegion(Regions.US_EAST_1).build());

				primaryKeyValue = botSub;

				System.out.println("Cognito Operation Time: " + (System.currentTimeMillis() - cognitoOpTime));
			} catch (Exception e) {
				e.printStackTrace();
				primaryKeyValue = botSub;
				dynamoDB = new DynamoDB(AmazonDynamoDBClientBuilder.standard().withRegion(Regions.US_EAST_1).build());
			}

		} else {
			// With no BOT_SUB, the client uses the SDK's default credential chain and data is
			// keyed by the bot name.
			dynamoDB = new DynamoDB(AmazonDynamoDBClientBuilder.standard().withRegion(Regions.US_EAST_1).build());
		}

		table = dynamoDB.getTable(DYNAMO_TABLE);
	}

	@Override
	public JSONObject getBotLevelData() {

		// The result is cached after the first read, including the empty object made for a missing
		// item. Repeat calls therefore return the same instance, and callers' later edits are what
		// saveData writes.
		if(botLevelData == null) {

			GetItemSpec spec = new GetItemSpec().withPrimaryKey(PRIMARY_KEY, primaryKeyValue, SORT_KEY, BOT_LEVEL_DATA_KEY);
			Item item = table.getItem(spec);
			if(item == null) {
				botLevelData = new JSONObject();
			} else {
				// The stored string must parse as a JSON object; otherwise the JSONException
				// reaches the caller.
				botLevelData = new JSONObject(item.getString(DATA));
			}

		}

		return botLevelData;
	}

	@Override
	public JSONObject getBotLevelData(boolean reload) {

		// Dropping the cache forces a fresh read and discards any unsaved changes to the old
		// object.
		if(reload) {
			botLevelData = null;
		}

		return getBotLevelData();
	}


	@Override
	public JSONObject getRoomLevelData() {

		if(roomLevelData == null) {
			// With no room key this returns null, so callers must handle a missing room object.
			if(roomLevelDataKey != null) {
				GetItemSpec spec = new GetItemSpec().withPrimaryKey(PRIMARY_KEY, primaryKeyValue, SORT_KEY, roomLevelDataKey);
				Item item = table.getItem(spec);
				if(item == null) {
					roomLevelData = new JSONObject();
				} else {
					roomLevelData = new JSONObject(item.getString(DATA));
				}
			}
		}

		return roomLevelData;
	}

	@Override
	public JSONObject getRoomLevelData(boolean reload) {

		if(reload) {
			roomLevelData = null;
		}

		return getRoomLevelData();

	}

	@Override
	public String getKey(String key) {
		// Reads straight from the table on each call and ignores the cached objects. A missing
		// item and a failed read both give null, so the two cannot be told apart.
		try {
			GetItemSpec spec = new GetItemSpec().withPrimaryKey(PRIMARY_KEY, primaryKeyValue, SORT_KEY, key);
			Item item = table.getItem(spec);
			if(item == null) {
				return null;
			} else {
				return item.getString(DATA);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void putKey(String key, String data) throws BotDBException {
		// Replaces any existing item with the same bot and key in full.
		try {
			Item item = new Item()
					.withPrimaryKey(PRIMARY_KEY, primaryKeyValue)
					.withString(SORT_KEY, key)
					.withString(DATA, data);

			table.putItem(item);

		} catch (AmazonDynamoDBException e) {
			e.printStackTrace();
			// Only AmazonDynamoDBException is translated; other runtime errors, such as
			// client-side or network failures, propagate unchanged.
			throw new BotDBException(
					"couldn't put " + key + "\n\n"
							+ "Reasons:\n"
							+ "1. Item size has exceeded the maximum allowed size while putting " + key + ". Maximum allowed size: 400 KB.\n"
							+ "2. Fatal error."
					);
		}
	}

	@Override
	public void deleteKey(String key) {
		// Failures are printed and swallowed, so callers get no signal that the item may still
		// exist.
		try {
			DeleteItemSpec spec = new DeleteItemSpec().withPrimaryKey(PRIMARY_KEY, primaryKeyValue, SORT_KEY, key);
			table.deleteItem(spec);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void saveData() throws BotDBException {
		try {

			// Only objects that were loaded are written, so a handler that never read room data
			// leaves the stored room item untouched.
			if(botLevelData != null) {
				Item item = new Item()
						.withPrimaryKey(PRIMARY_KEY, primaryKeyValue)
						.withString(SORT_KEY, BOT_LEVEL_DATA_KEY)
						.withString(DATA, botLevelData.toString());

				table.putItem(item);
			}

			// The two puts are separate requests; if the second fails, the first has already been
			// stored.
			if(roomLevelData != null) {
				Item item = new Item()
						.withPrimaryKey(PRIMARY_KEY, primaryKeyValue)
						.withString(SORT_KEY, roomLevelDataKey)
						.withString(DATA, roomLevelData.toString());

				table.putItem(item);
			}

		} catch (AmazonDynamoDBException e) {
			// Unlike putKey, this does not print the original exception before replacing it.
			throw new BotDBException(
					"couldn't save data\n\n"
							+ "Reasons:\n"
							+ "1. Item size has exceeded the maximum allowed size while putting botleveldata or roomleveldata. Maximum allowed size: 400 KB.\n"
							+ "2. Fatal error."
					);
		}
	}


}
