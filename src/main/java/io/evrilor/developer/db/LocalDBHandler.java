/*
 * Keeps all of a bot's data in one JSON file under a .gsbot folder in the user's home directory,
 * which the constructor loads whole into memory. Plain keys and the cached bot and room objects
 * all live in that one in-memory object. Nothing reaches disk until saveData rewrites the entire
 * file.
 */
package io.evrilor.developer.db;

import com.amazonaws.util.IOUtils;

import io.evrilor.developer.BotRequest;
import io.evrilor.developer.exceptions.BotDBException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class LocalDBHandler implements DBHandler {

	private File dbFile;
	private JSONObject db = null;

	private static final String BOT_LEVEL_DATA_KEY = "bot:global";
	private String roomLevelDataKey = null;

	private JSONObject botLevelData = null;
	private JSONObject roomLevelData = null;

	public LocalDBHandler(BotRequest botReq) {
		String botName = (botReq.request == null) ? botReq.params.get("botname") : botReq.context.botname;
		if(botReq.request == null) {
			roomLevelDataKey = "room:" + botReq.query.contextobj.contextid + "_" + botReq.query.contextobj.channeltype;
		}

		try {

			File dbDir = new File(System.getProperty("user.home") + File.separator + ".gsbot");
			if(!dbDir.exists() || !dbDir.isDirectory()) {
				dbDir.mkdir();
			}

			// The bot name is lowercased here, so names that differ only in case share one file.
			File candidate = new File(dbDir + File.separator + botName.toLowerCase() + ".db");
			String basePath = dbDir.getCanonicalPath() + File.separator;
			// Canonical paths resolve segments such as "..". A name that lands outside the folder
			// is rejected, and the catch below turns that into an empty in-memory database with no
			// file.
			if(!candidate.getCanonicalPath().startsWith(basePath)) {
				throw new IllegalArgumentException("Invalid bot name: " + botName);
			}
			dbFile = candidate;

			if(!dbFile.exists() || !dbFile.isFile()) {
				dbFile.createNewFile();
			}

			FileInputStream fis = new FileInputStream(dbFile);
			String text = IOUtils.toString(fis);
			fis.close();
			// An empty new file fails to parse here and also falls back to an empty object.
			db = new JSONObject(text);
		} catch (Exception e) {
			db = new JSONObject();
		}

	}

	@Override
	public JSONObject getBotLevelData() {

		if(botLevelData == null) {
			botLevelData = getData(BOT_LEVEL_DATA_KEY);
		}

		return botLevelData;
	}

	@Override
	public JSONObject getBotLevelData(boolean reload) {
		if(reload) {
			botLevelData = null;
		}
		return getBotLevelData();
	}

	@Override
	public JSONObject getRoomLevelData() {

		if(roomLevelData == null) {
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
			// Returns the value's string form, or null when the key is absent, because
			// JSONObject.get throws on a missing key.
			return db.get(key).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void putKey(String key, String value) throws BotDBException {
		// Changes only memory; saveData must run for the change to reach the file.
		db.put(key, value);
	}

	@Override
	public void deleteKey(String key) {
		db.remove(key);
	}

	@Override
	public void saveData() throws BotDBException {

		// With no usable file, as after a rejected bot name, saving is skipped without error.
		if(dbFile == null || !dbFile.exists() || !dbFile.isFile()) {
			return;
		}

		if(botLevelData != null) {
			db.put(BOT_LEVEL_DATA_KEY, botLevelData);
		}

		if(roomLevelData != null) {
			db.put(roomLevelDataKey, roomLevelData);
		}

		try {
			FileOutputStream fos = new FileOutputStream(dbFile);
			fos.write(db.toString(4).getBytes());
			fos.close();
		} catch (Exception e) {
			throw new BotDBException("Couldn't save DB data.");
		}

	}

	private JSONObject getData(String key) {
		try {
			// A missing key and a non-object value both give a fresh empty object.
			return db.getJSONObject(key);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

}
