/*
 * Builds mock servlet objects from dynamic proxies, sends GET requests and reads back the written
 * body. send fills the message parameters and get answers parameter lookups and captures the
 * output. Tests cover non-ASCII text, counters kept in the bot's database file, routing by type,
 * the httpevent parameter, error replies, and the message API post on a start-chatting event.
 */
package io.evrilor.developer.events.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives LocalApp as a servlet container does: init with a config, then service for each GET,
 * with parameters decoded as ISO-8859-1 like the container that the example runs in.
 */
public class LocalAppTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private LocalApp servlet;

    @Before
    public void setUp() throws Exception {
        // Set before the servlet is created, so the bot's database file lands under the temporary
        // folder.
        System.setProperty("user.home", home.getRoot().getPath());
        servlet = new LocalApp();
        // The config proxy answers null to every call.
        servlet.init(proxy(ServletConfig.class, (p, m, a) -> null));
    }

    @Test
    public void messageGetsThePlainReplyAndNonAsciiTextSurvives() throws Exception {
        // " Hi Café " arrives mis-decoded, yet the reply reads "hi café", trimmed and lower-cased.
        assertEquals("Ana said hi café (room 1, bot 1)", send("bot1", "room1", "msg", " Hi Café "));
    }

    @Test
    public void roomDataIsKeptPerRoomAndBotDataAcrossRooms() throws Exception {
        send("bot1", "room1", "msg", "one");
        assertEquals("Ana said two (room 2, bot 2)", send("bot1", "room1", "msg", "two"));
        assertEquals("Ana said three (room 1, bot 3)", send("bot1", "room2", "msg", "three"));
        // The database file holds JSON.
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(Paths.get(home.getRoot().getPath(), ".gsbot", "bot1.db")), StandardCharsets.UTF_8));
        // Bot data sits under bot:global.
        assertEquals(3, saved.getJSONObject("bot:global").getInt("count"));
        // Room data sits under "room:" plus room id, underscore and channel type: room1 on web
        // gives room:room1_web.
        assertEquals(2, saved.getJSONObject("room:room1_web").getInt("count"));
    }

    @Test
    public void imageFileAndEventReachTheirHandlers() throws Exception {
        assertEquals("http://x/cat.png", send("bot1", "room1", "image", "http://x/cat.png"));
        assertEquals("http://x/doc.pdf", send("bot1", "room1", "file", "http://x/doc.pdf"));
        // Event text comes back lower-cased, as in botmappedevent.
        assertEquals("botmappedevent", send("bot1", "room1", "event", "BotMappedEvent"));
    }

    @Test
    public void httpEventGetsTheWholeResponseAsJson() throws Exception {
        Map<String, String> params = new HashMap<>();
        // The single httpevent parameter carries the whole HTTP endpoint request as JSON, in place
        // of the message parameters.
        params.put("httpevent", "{\"params\":{\"q\":\"größe\"},\"request\":{\"method\":\"POST\",\"body\":\"{}\"},"
                + "\"context\":{\"botname\":\"bot1\",\"channel\":\"web\"},\"headers\":{\"user-agent\":\"test\"}}");
        // Unlike message replies, this output is the whole response as JSON, with type and body.
        JSONObject reply = new JSONObject(get(params));
        assertEquals("http", reply.getString("type"));
        // "größe" survives the same decoding; true means no room data.
        assertEquals("bot1 web POST größe true", reply.getString("body"));
    }

    @Test
    public void handlerThatThrowsGivesAnErrorReply() throws Exception {
        // TestBot throws on "fail".
        assertTrue(send("bot1", "room1", "msg", "fail").startsWith("Error:"));
    }

    @Test
    public void startChattingEventPostsToTheMessageApi() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures standard output as UTF-8, because the result of the message API post is
        // printed.
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            assertEquals("startchattingevent", send("bot1", "room1", "event", "StartChattingEvent"));
        } finally {
            // Restored in finally so that a failed assertion does not leave output captured.
            System.setOut(stdout);
        }
        // The last printed line gives the message text and status 200.
        assertTrue(log.toString("UTF-8").trim().endsWith("Message: welcome Ana sent. Response code: 200"));
        // Read relative to the working directory, one JSON line per post received; the last line
        // is this test's post.
        List<String> posts = Files.readAllLines(new File("stubs/run/message-api.log").toPath());
        JSONObject post = new JSONObject(posts.get(posts.size() - 1));
        // The path carries the bot name passed to sendMessage.
        assertEquals("/sm/api/bot/testbot/msg", post.getString("path"));
        assertEquals("test-key", post.getString("apikey"));
        assertEquals("welcome Ana", post.getJSONObject("fields").getString("message"));
        // The context field is the contextobj serialised as text, so it is parsed again to read
        // contextid.
        assertEquals("room1", new JSONObject(post.getJSONObject("fields").getString("context")).getString("contextid"));
    }

    private String send(String bot, String room, String type, String text) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("botname", bot);
        // Each part goes in as JSON text in its own parameter.
        params.put("contextobj", new JSONObject().put("channeltype", "web").put("contextid", room).toString());
        params.put("senderobj", new JSONObject().put("channelid", "u1").put("display", "Ana").toString());
        params.put("messageobj", new JSONObject().put("type", type).put("text", text).toString());
        return get(params);
    }

    private String get(Map<String, String> params) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ServletOutputStream out = new ServletOutputStream() {
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener listener) { }
            // Only single-byte write is given; OutputStream's array writes fall back to it.
            public void write(int b) { body.write(b); }
        };
        HttpServletRequest request = proxy(HttpServletRequest.class, (p, m, a) -> {
            if (m.getName().equals("getMethod")) return "GET";
            // Re-reads the UTF-8 bytes as ISO-8859-1, so "é" arrives as two characters, "Ã©".
            if (m.getName().equals("getParameter") && params.containsKey(a[0]))
                return new String(params.get(a[0]).getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
            return null;
        });
        // The response proxy supplies only the output stream; every other call returns null.
        servlet.service(request, proxy(HttpServletResponse.class, (p, m, a) -> m.getName().equals("getOutputStream") ? out : null));
        // The body is decoded as UTF-8, so the non-ASCII assertions pass only if the servlet
        // writes UTF-8 bytes.
        return body.toString("UTF-8");
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // Every call on the returned object goes to the handler.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
    }
}
