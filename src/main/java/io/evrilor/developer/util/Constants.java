/*
 * Holds the program's string constants: property keys for the bot class, name and API key, the
 * properties file name, message type tags, charset names, and two nested groups of key names.
 */
package io.evrilor.developer.util;

/**
 * Stores various constants
 */
public class Constants {
	
	public static final String BOT_CLASS = "evrilor.bot.class";
	public static final String BOT_NAME = "evrilor.bot.name";	
	public static final String GS_APIKEY = "evrilor.dev.apikey";

	/**
	 * A file name rather than a key, unlike the three strings above it.
	 */
	public static final String BOT_PROPERTIES = "gsbot-cfg.properties";

	
	public final static String TYPE_MSG = "msg";
	public final static String TYPE_IMAGE = "image";
	public final static String TYPE_FILE = "file";
	public final static String TYPE_EVENT = "event";

	/**
	 * Standard charset names that Java APIs such as Charset.forName accept.
	 */
	public final static String UTF_8 = "UTF-8";
	public final static String ISO_8859_1 = "ISO-8859-1";

	/**
	 * Every value here except DB_APP_NAME is identical to its constant's name.
	 */
	public static final class DBConstants {
		public static final String DB_APP_NAME = "db_appname";
		public static final String USER_POOL_ID = "USER_POOL_ID";
		public static final String IDENTITY_POOL_ID = "IDENTITY_POOL_ID"; 
		public static final String BOT_SUB = "BOT_SUB";
		public static final String BOT_KEY = "BOT_KEY"; 
		public static final String BOT_PASS = "BOT_PASS";
	    public static final String CLIENT_ID = "CLIENT_ID";
	}
	
	/**
	 * Each value is its constant's name in lower case without underscores; for example,
	 * CONTEXT_OBJ becomes "contextobj".
	 */
	public static final class BotRequestConsts {
		
		
		public static final String QUERY = "query";
	    public static final String PARAMS = "params";
	    public static final String BOTNAME = "botname";
	    public static final String CONTEXT_OBJ = "contextobj";
	    public static final String SENDER_OBJ = "senderobj";
	    public static final String MESSAGE_OBJ = "messageobj";
	    public static final String HTTP_EVENT = "httpevent";
	    public static final String REQUEST = "request";
	    public static final String HEADERS = "headers";
	}

}
