/*
 * Stores each bot key as its own object in one S3 bucket. The object is named by a bot prefix plus
 * the key, and its body is JSON holding the full name and a value field. The constructor sets the
 * prefix and an optional room key from the request and builds the S3 client, first trying to
 * exchange Cognito credentials from the environment for temporary session credentials. The
 * bot-wide and room objects are loaded lazily into fields and returned by reference, and saveData
 * writes whichever were loaded. Plain keys go to S3 on every call, and every write passes through
 * saveObject.
 */
package io.evrilor.developer.db;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.AmazonServiceException.ErrorType;
import com.amazonaws.SdkClientException;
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
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;

import io.evrilor.developer.BotRequest;
import io.evrilor.developer.exceptions.BotDBException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class S3DBHandler implements DBHandler {

	// Aws s3 stuff
	private AmazonS3 amazonS3;
	private AWSCognitoIdentityProvider cognitoProvider;

	// Cognito details
	private String userPoolId = null;
	private String clientId = null;
	private String botKey = null;
	private String botPass = null;
	private String botSub = null;

	private static final String S3_BUCKET_NAME = "s3-db-biz-api-prod-botdata";
	private static final String BOT_LEVEL_DATA_KEY = "bot:global";
	private String roomLevelDataKey = null;

	/**
	 * Ends with a colon, so bot name mybot and key bot:global give the object name
	 * mybot:bot:global.
	 */
	private String s3FilePrefix = null;

	private JSONObject botLevelData = null;
	private JSONObject roomLevelData = null;

	public S3DBHandler(BotRequest request) {
		if(request.request == null) {
			// Without the request field, the prefix comes from the botname parameter and a room
			// key is built from the query context; for example, contextid 42 and channeltype web
			// give room:42_web.
			s3FilePrefix = request.params.get("botname") + ":";
			roomLevelDataKey = "room:" + request.query.contextobj.contextid + "_" + request.query.contextobj.channeltype;
		} else {
			s3FilePrefix = request.context.botname + ":";
		}

		userPoolId = System.getenv("USER_POOL_ID");
		clientId = System.getenv("CLIENT_ID");
		botKey = System.getenv("BOT_KEY");
		botPass = System.getenv("BOT_PASS");
		botSub = System.getenv("BOT_SUB");

		// With BOT_SUB set, both a successful and a failed login switch the prefix to BOT_SUB, so
		// object names then no longer depend on the bot name.
		if (botSub != null) {
			try {
				long cognitoOpTime = System.currentTimeMillis();

				AdminInitiateAuthRequest authRequest = new AdminInitiateAuthRequest();

				authRequest.withUserPoolId(userPoolId);
				authRequest.withClientId(clientId);
				// ADMIN_NO_SRP_AUTH sends the user name and password directly, so the ID token
				// comes back from a single call.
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
				// identity pool accept the ID token for the BOT_SUB identity.
				getCredentialsForIdentityRequest.addLoginsEntry("cognito-idp.us-east-1.amazonaws.com/" + userPoolId, idToken);

				AmazonCognitoIdentity cognitoIdentityClient = AmazonCognitoIdentityClientBuilder.standard().withRegion(Regions.US_EAST_1).build();

				GetCredentialsForIdentityResult getCredentialsForIdentityResult = cognitoIdentityClient.getCredentialsForIdentity(getCredentialsForIdentityRequest);

				cognitoProvider.shutdown();
				cognitoIdentityClient.shutdown();

				Credentials credentials = getCredentialsForIdentityResult.getCredentials();

				BasicSessionCredentials basicCredentials = new BasicSessionCredentials(credentials.getAccessKeyId(),credentials.getSecretKey(),credentials.getSessionToken());

				AWSStaticCredentialsProvider awsStaticCredentialsProvider = new AWSStaticCredentialsProvider(basicCredentials);

				// Only this client carries the temporary credentials; without BOT_SUB, or after a
				// failed login, the builder uses the SDK's default credential chain.
				amazonS3 = AmazonS3ClientBuilder.standard().withCredentials(awsStaticCredentialsProvider).withRegion(Regions.US_EAST_1).build();

				s3FilePrefix = botSub + ":";

				System.out.println("Cognito Operation Time: " + (System.currentTimeMillis() - cognitoOpTime));
			} catch (Exception e) {
				e.printStackTrace();
				s3FilePrefix = botSub + ":";
				amazonS3 = AmazonS3ClientBuilder.standard().withRegion(Regions.US_EAST_1).build();
			}
		} else {
			amazonS3 = AmazonS3ClientBuilder.standard().withRegion(Regions.US_EAST_1).build();
		}
	}

	@Override
	public JSONObject getBotLevelData() {

		// The result is cached after the first read, so repeat calls return the same instance and
		// callers' edits are what saveData writes.
		if(botLevelData == null) {
			botLevelData = getData(BOT_LEVEL_DATA_KEY);
		}

		return botLevelData;
	}

	@Override
	public JSONObject getBotLevelData(boolean reload) {

		if(reload) {
			// Dropping the cache forces a fresh read and discards unsaved changes to the old
			// object.
			botLevelData = null;
		}

		return getBotLevelData();

	}

	@Override
	public JSONObject getRoomLevelData() {

		if(roomLevelData == null) {
			// With no room key this returns null.
			if(roomLevelDataKey != null) {
				roomLevelData = getData(roomLevelDataKey);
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
		try {
			// Reads the object fresh on each call and returns the string form of its value field.
			// A missing object, a body that is not JSON and a failed request all give null.
			JSONObject received = new JSONObject(amazonS3.getObjectAsString(S3_BUCKET_NAME,s3FilePrefix + key));

			return received.get("value").toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void putKey(String key, String value) throws BotDBException {
		try {
			JSONObject objectToSave = new JSONObject();

			objectToSave.put("key", s3FilePrefix + key);
			// A null value is stored as an empty string, so a later getKey returns that string
			// instead of null.
			objectToSave.put("value", (value == null) ? "" : value);

			saveObject(objectToSave);
		} catch (Exception e) {
			e.printStackTrace();
			throw new BotDBException("couldn't put " + key);
		}
	}

	@Override
	public void deleteKey(String key) {
		try {
			// Failures are printed and swallowed, so callers get no signal that the object may
			// remain.
			amazonS3.deleteObject(S3_BUCKET_NAME, s3FilePrefix + key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void saveData() throws BotDBException {
		try {

			// Only loaded objects are written. Each is a separate put, so a failure on the room
			// object leaves the bot object already saved.
			if(botLevelData != null) {
				String dbKey = s3FilePrefix + BOT_LEVEL_DATA_KEY;

				JSONObject objectToSave = new JSONObject();

				objectToSave.put("key", dbKey);
				// The value is stored as a nested JSON object, which is the shape getData reads
				// back with getJSONObject.
				objectToSave.put("value", botLevelData);

				saveObject(objectToSave);
			}

			if(roomLevelData != null) {
				String dbKey = s3FilePrefix + roomLevelDataKey;

				JSONObject objectToSave = new JSONObject();

				objectToSave.put("key", dbKey);
				objectToSave.put("value", roomLevelData);

				saveObject(objectToSave);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new BotDBException("couldn't save data");
		}
	}

	/**
	 * Returns an empty object when the object is missing, is not JSON, lacks "value", or holds a
	 * non-object value. The next save then overwrites it. A read that failed in storage or on the
	 * network is thrown instead.
	 */
	private JSONObject getData(String key) {
		try {
			String dataString = amazonS3.getObjectAsString(S3_BUCKET_NAME, s3FilePrefix + key);
			JSONObject storedJson = new JSONObject(dataString);

			if(storedJson.has("value")) {
				return storedJson.getJSONObject("value");
			} else {
				return new JSONObject();
			}
		} catch (Exception e) {
			// An AmazonServiceException with ErrorType.Client, such as a missing object, falls
			// through to the empty result. A service-side error, or a plain SdkClientException
			// such as a timeout, is rethrown. JSON parse errors are not SDK exceptions and also
			// fall through.
			if(e instanceof SdkClientException && !(e instanceof AmazonServiceException && ((AmazonServiceException) e).getErrorType() == ErrorType.Client)) {
				throw (SdkClientException) e;
			}
			return new JSONObject();
		}
	}

	private void saveObject(JSONObject objectToSave) throws Exception {
		// The content length is the UTF-8 byte count, not the character count; a body containing é
		// has one more byte than characters. S3 needs the exact byte count to read the stream.
		byte[] bytes = objectToSave.toString().getBytes("UTF-8");
		InputStream valueStream = new ByteArrayInputStream(bytes);

		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setContentType("application/json");
		metadata.setContentLength(bytes.length);
		metadata.setContentMD5(null);

		// The object name comes from the body's own key field, which callers fill with the
		// prefixed key.
		PutObjectResult result	= amazonS3.putObject(new PutObjectRequest(S3_BUCKET_NAME, objectToSave.getString("key"), valueStream, metadata));

		System.out.println(result);
	}

}
