/*
 * Runs a booted host through join, menu, tick, leave, chat and quit commands to check how the
 * profile session finds the SkyBlock profile id and keeps cached pages apart for each profile. The
 * single test depends on its order. The first join hides the profile id, so the session must ask
 * for it. The captured page is then saved under that profile, and a pointer file names it. The
 * second join reads that pointer, and then a chat line with another id switches the stores.
 */
package com.github.lantevia.enhancedstorage.storage.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.lantevia.enhancedstorage.storage.data.PageCache;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey.Type;
import com.github.lantevia.enhancedstorage.storage.io.AtomicFiles;
import com.github.lantevia.enhancedstorage.storage.profile.ProfileSession.State;

import host.Host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProfileSessionTest {

    /** The id in the server stand-in's data file. */
    private static final String ID = "3f2a9c4e-1b7d-4e8a-9c6f-2d5b8e1a7c30";
    /**
     * A second profile id, which is sent in chat to switch profiles.
     */
    private static final String OTHER = "0c6e1d2a-5b3f-4a7e-8d9c-1e2f3a4b5c6d";
    private static final StorageKey EC1 = new StorageKey(Type.ENDER_CHEST, 1);

    @TempDir
    static Path run;
    static Host host;

    @BeforeAll
    static void boot() throws ReflectiveOperationException {
        host = Host.boot(run, Set.of());
    }

    /**
     * The mod's folder under the host's run directory, where the profile folders and the
     * last-profile pointer are written.
     */
    private static Path dir() {
        return run.resolve("config/enhanced_storage");
    }

    private static String chat() {
        // All chat lines are joined with newlines, so one contains check and one failure message
        // cover the whole chat.
        return Minecraft.getInstance().gui.getChat().messages.stream().map(Component::getString)
                .collect(Collectors.joining("\n"));
    }

    @Test
    void profileIdIsAskedForAfterTenSecondsAndPagesAreKeptPerProfile() throws IOException {
        ProfileSession session = ProfileSession.getInstance();
        // With the announcement off, the session can learn the id only by asking for it.
        host.server().announceProfileOnJoin = false;
        host.input("join");
        host.input("/ec 1");
        host.input("tick 2");
        host.input("close");
        // Together with the two earlier ticks this makes 199, one short of the 200 the request
        // waits for, so the state is still unknown.
        host.input("tick 197");
        assertEquals(State.UNKNOWN, session.state());
        // /profileid goes out after 200 ticks in SkyBlock; its reply is read, not shown.
        host.input("tick 2");
        assertEquals(Optional.of(ID), session.current());
        assertTrue(session.isConfirmed());
        // Neither the id line nor the click prompt may show in chat, and the whole chat text is
        // the failure message.
        assertFalse(chat().contains("Profile ID") || chat().contains("CLICK THIS"), chat());
        // The page captured before the id was known is saved in that profile's folder on leave.
        host.input("leave");
        // Leaving queues the write, so the test waits for it before checking the files.
        AtomicFiles.awaitWrites();
        assertTrue(Files.exists(dir().resolve("profiles/" + ID + "/storage_pages.dat")));
        assertEquals(ID, Files.readString(dir().resolve("last_profile.txt")));

        // The next join loads the pointer's profile; another id seen in chat switches the stores.
        host.server().announceProfileOnJoin = true;
        host.input("join");
        // The id comes from the pointer file, so the state is guessed rather than confirmed, and
        // the saved EC1 page is loaded for that profile.
        assertEquals(State.GUESSED, session.state());
        assertTrue(PageCache.getInstance().get(EC1).isPresent());
        host.input("tick");
        // Sending the id line as chat switches the current profile to OTHER, whose store holds no
        // EC1 page.
        Minecraft.getInstance().player.connection.sendChat("Profile ID: " + OTHER);
        assertEquals(Optional.of(OTHER), session.current());
        assertTrue(PageCache.getInstance().get(EC1).isEmpty());
        // The backpack page captured here gives the OTHER profile a page to save when the host
        // quits.
        host.input("/bp 1");
        host.input("tick 2");
        // Quitting flushes and waits for the write.
        host.input("quit");
        // The files are checked right after quitting with no call to awaitWrites, so quitting must
        // itself finish the write.
        assertTrue(Files.exists(dir().resolve("profiles/" + OTHER + "/storage_pages.dat")));
        assertEquals(OTHER, Files.readString(dir().resolve("last_profile.txt")));
    }
}
