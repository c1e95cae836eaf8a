/*
 * Contract for bot storage backends: bot-wide and per-room JSON objects that are cached, plain
 * string keys that are read, written and deleted one at a time, and a save step that persists the
 * cached objects.
 */
package io.evrilor.developer.db;

import io.evrilor.developer.exceptions.BotDBException;

import org.json.JSONObject;

public interface DBHandler {

	public abstract JSONObject getBotLevelData();
	public abstract JSONObject getBotLevelData(boolean reload);
	public abstract JSONObject getRoomLevelData();
	public abstract JSONObject getRoomLevelData(boolean reload);

	public abstract String getKey(String key);
	public abstract void putKey(String key, String value) throws BotDBException;
	public abstract void deleteKey(String key);
	public abstract void saveData() throws BotDBException;

}
