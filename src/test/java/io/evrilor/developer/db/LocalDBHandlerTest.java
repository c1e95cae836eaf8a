/*
 * Runs LocalDBHandler against a temporary home folder. Data and keys written through one handler
 * and saved are read back by a new handler for the same bot, and the test checks that the database
 * file is not left open. A bot name that would resolve outside the data folder causes nothing to
 * be written.
 */
package io.evrilor.developer.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.evrilor.developer.BotRequest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fasterxml.jackson.databind.ObjectMapper;

public class LocalDBHandlerTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Before
    public void setUp() {
        // Moves user.home to the temporary folder before any handler is created.
        System.setProperty("user.home", home.getRoot().getPath());
    }

    private static BotRequest request(String bot, String room) throws Exception {
        return new ObjectMapper().readValue("{\"params\":{\"botname\":\"" + bot + "\"},\"query\":{"
                + "\"contextobj\":{\"channeltype\":\"web\",\"contextid\":\"" + room + "\"}}}", BotRequest.class);
    }

    @Test
    public void dataAndKeysAreSavedAndReadBack() throws Exception {
        LocalDBHandler first = new LocalDBHandler(request("Shop", "r1"));
        first.getBotLevelData().put("visits", 3);
        first.getRoomLevelData().put("topic", "café");
        first.putKey("token", "abc");
        first.putKey("old", "x");
        first.deleteKey("old");
        // Everything is written before this one saveData call, and the next handler reads all of
        // it back.
        first.saveData();

        // "Shop" and "shop" reach the same data, and the file checked below is shop.db.
        LocalDBHandler again = new LocalDBHandler(request("shop", "r1"));
        assertEquals(3, again.getBotLevelData().getInt("visits"));
        assertEquals("café", again.getRoomLevelData().getString("topic"));
        assertEquals("abc", again.getKey("token"));
        assertNull(again.getKey("old"));
        // Room data is kept per room, so r2 sees none of r1's.
        assertTrue(new LocalDBHandler(request("shop", "r2")).getRoomLevelData().isEmpty());
        Path file = new File(home.getRoot(), ".gsbot/shop.db").toPath().toRealPath();
        // Scans this process's open descriptors under /proc to prove that the database file was
        // closed after the save and the reads.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse("the database file is left open", fd.exists() && file.equals(Files.readSymbolicLink(fd.toPath())));
        }
    }

    @Test
    public void botNameOutsideTheDataFolderIsRejectedAndNothingIsWritten() throws Exception {
        // "../x" would resolve outside the .gsbot folder.
        LocalDBHandler db = new LocalDBHandler(request("../x", "r1"));
        db.getBotLevelData().put("visits", 1);
        db.putKey("token", "abc");
        db.saveData();
        assertFalse(new File(home.getRoot(), "x.db").exists());
        // .gsbot exists but is empty, so no file was written in it.
        assertEquals(0, new File(home.getRoot(), ".gsbot").list().length);
    }
}
