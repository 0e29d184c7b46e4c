/*
 * Saves and loads snapshot slots through NetworkJNI, using real files in a temporary folder as the
 * local game data. The helper does this work on threads of its own. Saves are therefore awaited
 * through SnapshotCoordinator, and loads through the engine calls that report them, which take the
 * form [114, slot, 0, 0].
 */
package com.evvolia.swipebrick2;

import static org.junit.Assert.assertEquals;

import com.google.example.games.catt2.SnapshotCoordinator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class SaveGameTest extends PlayTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String file(String content) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), content.getBytes());
        // Writes the content to a new file in the temporary folder and returns its path for the
        // call.
        return file.getPath();
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    // The helper writes a snapshot on a thread of its own, reading the slot's path when it runs.
    private void awaitSaved(String name) throws InterruptedException {
        // Gives up after about 5 seconds without failing; any later assertion shows whether the
        // save finished.
        for (int i = 0; i < 100 && !SnapshotCoordinator.getInstance().waitForClosed(name).isSuccessful(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void savesAndLoadsTwoSlotsAndKeepsThemWhenTheLocalFileIsMissing() throws Exception {
        signIn(newPlayer("ann"));
        NetworkJNI.doSaveGame_SaveInfo(0, "slot0", file("stage 3"));
        NetworkJNI.doSaveGame_SaveInfo(1, "slot1", file("stage 9"));
        idle();
        awaitSaved("slot0");
        awaitSaved("slot1");
        // Saving again from a path that does not exist leaves the stored snapshot unchanged, so
        // slot0 still loads as "stage 3".
        NetworkJNI.doSaveGame_SaveInfo(0, "slot0", folder.getRoot() + "/missing");
        idle();
        awaitSaved("slot0");
        String load0 = file("");
        String load1 = file("");
        NetworkJNI.doSaveGame_LoadInfo(0, "slot0", load0);
        NetworkJNI.doSaveGame_LoadInfo(1, "slot1", load1);
        idle();
        // Each successful load tells the engine its own slot number in the second byte.
        waitFor("doneGooPlayMessage [114, 0, 0, 0]");
        waitFor("doneGooPlayMessage [114, 1, 0, 0]");
        assertEquals("stage 3", read(load0));
        assertEquals("stage 9", read(load1));
    }

    @Test
    public void failedLoadsTellSlotFour() throws Exception {
        signIn(newPlayer("ann"));
        // Loading a name that was never saved reports slot 4, not the slot asked for.
        NetworkJNI.doSaveGame_LoadInfo(2, "never-saved", file(""));
        idle();
        waitFor("doneGooPlayMessage [114, 4, 0, 0]");

        engine.clear();
        NetworkJNI.doSaveGame_SaveInfo(0, "slot0", file("stage 3"));
        idle();
        awaitSaved("slot0");
        // A destination that cannot be written also reports slot 4, even though the snapshot
        // exists.
        NetworkJNI.doSaveGame_LoadInfo(0, "slot0", folder.getRoot() + "/no/such/folder/save");
        idle();
        waitFor("doneGooPlayMessage [114, 4, 0, 0]");

        engine.clear();
        NetworkJNI.doSaveGame_SaveInfo(7, "slot7", file("stage 3"));
        NetworkJNI.doSaveGame_LoadInfo(7, "slot7", file(""));
        idle();
        // Slot 7 calls tell the engine nothing; the 200 ms wait gives any helper thread time to
        // report before the list is checked.
        Thread.sleep(200);
        assertEquals(Arrays.asList(), engine);
    }

    @Test
    public void signedOutSavesNothing() throws Exception {
        String player = newPlayer("ann");
        // Saving before sign-in stores nothing, so the later load fails with slot 4.
        NetworkJNI.doSaveGame_SaveInfo(0, "slot0", file("stage 3"));
        idle();
        signIn(player);
        NetworkJNI.doSaveGame_LoadInfo(0, "slot0", file(""));
        idle();
        waitFor("doneGooPlayMessage [114, 4, 0, 0]");
    }
}
