/*
 * Serves GET requests on /botcallback so bots run locally through the same BotProcessor path as
 * the Lambda entry point, but with a local storage handler. init builds the processor and
 * registers its handlers once. doGet turns query parameters into a BotRequest, invokes the handler
 * and writes the result to the response stream. A request either carries a whole event as JSON in
 * httpevent, and then gets the full response JSON back, or carries the parts separately, and then
 * gets only the response body.
 */
package io.evrilor.developer.events.local;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.evrilor.developer.BotLogger;
import io.evrilor.developer.BotProcessor;
import io.evrilor.developer.BotRequest;
import io.evrilor.developer.BotResponse;
import io.evrilor.developer.bot.context.BotContext;
import io.evrilor.developer.db.DBHandler;
import io.evrilor.developer.db.LocalDBHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Servlet implementation class LocalApp
 */
@WebServlet("/botcallback")
public class LocalApp extends HttpServlet {
    private static final long serialVersionUID = 1L;

    private BotProcessor botProcessor = null;

    @Override
    public void init() throws ServletException {
        super.init();
        try {
            botProcessor = new BotProcessor();
            botProcessor.setAllHandlers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	    JSONObject req = null;

	    // When httpevent is present, its value is taken as the whole request JSON. Otherwise an
	    // event is assembled from the botname, contextobj, senderobj and messageobj parameters,
	    // and each of the last three must hold JSON object text.
	    String httpEvent = request.getParameter("httpevent");
	    if (httpEvent != null) {
            req = new JSONObject(getProperString(httpEvent));
        } else {
	        req = new JSONObject();
	        req.put("params", new JSONObject().put("botname", getProperString(request.getParameter("botname"))));
	        JSONObject query = new JSONObject();
	        query.put("contextobj", new JSONObject(getProperString(request.getParameter("contextobj"))));
	        query.put("senderobj", new JSONObject(getProperString(request.getParameter("senderobj"))));
	        query.put("messageobj", new JSONObject(getProperString(request.getParameter("messageobj"))));
	        req.put("query", query);
	    }

	    ObjectMapper mapper = new ObjectMapper();
        // Keys in the event that BotRequest has no field for are ignored instead of failing the
        // read.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        BotRequest botReq = mapper.readValue(req.toString(), BotRequest.class);
        String botName = (botReq.params.get("botname") != null)
                ? botReq.params.get("botname")
                : botReq.context.botname;

        BotResponse botResp = new BotResponse();

        try {
            BotLogger botLogger = new BotLogger(botName);
            DBHandler botDB = new LocalDBHandler(botReq);

            BotContext botContext = new BotContext(botResp, botLogger, botDB);
            botProcessor.invokeHandler(botReq, botContext);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            botResp.body = "Error: " + (e.getMessage() == null && e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            botResp.body = "Error: " + e.getMessage();
            e.printStackTrace();
        }

        ServletOutputStream out = response.getOutputStream();
        out.write(httpEvent == null ? botResp.body.getBytes("UTF-8") : botResp.toJson().getBytes("UTF-8"));
        out.close();
	}

	/**
	 * Repairs text whose UTF-8 bytes were read as ISO-8859-1 characters. Each char is
	 * percent-encoded as one Latin-1 byte, and the bytes are then decoded as UTF-8. For example,
	 * the two chars Ã© become %C3%A9 and then é. If an encoding is unsupported, the input is
	 * returned unchanged.
	 */
	private static String getProperString(String s) {
	    try {
            return URLDecoder.decode(URLEncoder.encode(s, "ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
	}
}
