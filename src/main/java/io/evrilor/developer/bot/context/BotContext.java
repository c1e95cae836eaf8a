/*
 * Gives a handler its response object, logger and database, and two ways to answer. sendResponse
 * fills the shared response and then saves the database. sendMessage posts a separate message to
 * the Evrilor API through sendPost.
 */
package io.evrilor.developer.bot.context;

import io.evrilor.developer.BotLogger;
import io.evrilor.developer.BotResponse;
import io.evrilor.developer.db.DBHandler;
import io.evrilor.developer.exceptions.BotDBException;
import io.evrilor.developer.model.ContextObj;

import java.io.DataOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class BotContext {

    /**
     * The caller owns this object; sendResponse changes it in place.
     */
    private BotResponse response;
    public BotLogger logger;
    public DBHandler db;
    
    public BotContext() {
    	
    }
    
    public BotContext(BotResponse response, BotLogger logger, DBHandler botDB) {
        this.response = response;
        this.logger = logger;
        this.db = botDB;
    }

    /**
     * The body is set before the save, so a database failure replaces it. For example, a failure
     * with message "x" leaves the body as "x".
     */
    public void sendResponse(String message) {
        response.setBody(message);
        try {
            if(db != null)
                db.saveData();
        } catch (BotDBException e) {
            response.body = e.getMessage();
        }
    }
    
    /**
     * The type stays set even when the save fails. In that case the body becomes the error message
     * with a "Error in sendResponse: " prefix.
     */
    public void sendResponse(String type, String message) {
        response.setType(type);
        response.setBody(message);
        try {
            if(db != null)
                db.saveData();
        } catch (BotDBException e) {
            response.body = "Error in sendResponse: " + e.getMessage();
        }
    }

    /**
     * Posts the message to the Evrilor API. Failures are logged, not thrown, so the caller cannot
     * tell whether it was sent.
     */
    public void sendMessage(String message, String botName, ContextObj contextObj, String apiKey) {
        try {
            String url = "https://api.evrilor.io/sm/api/bot/" + botName + "/msg";
            // botName goes into the URL and the body unencoded, while the context JSON and the
            // message are URL-encoded.
            String body = "botname=" + botName + 
                            "&context=" + URLEncoder.encode(contextObj.toJson(), "UTF-8") + 
                            "&message=" + URLEncoder.encode(message, "UTF-8");
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "application/json");
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("apikey", URLEncoder.encode(apiKey, "UTF-8"));
            // A value of -1 here means sendPost caught an exception.
            int responseCode = sendPost(url, body, headers);
            logger.log("Message: " + message + " sent. Response code: " + responseCode);
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Returns the HTTP status code, or -1 after printing any exception to standard error, so
     * nothing is actually thrown to the caller.
     */
    private int sendPost(String url, String body, HashMap<String, String> headers) throws Exception {
        try{
            URL obj = new URL(url);
            HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
            con.setRequestMethod("POST");
            // Each map entry becomes one request header.
            headers.keySet().forEach(key -> {
                con.setRequestProperty(key, headers.get(key)); 
            });
    
            // Send post request
            con.setDoOutput(true);
            // writeBytes keeps only the low eight bits of each char, so the body must be ASCII.
            // Any non-ASCII text in the unencoded botName would be altered.
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.writeBytes(body);
            wr.flush();
            wr.close();

            return con.getResponseCode();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
