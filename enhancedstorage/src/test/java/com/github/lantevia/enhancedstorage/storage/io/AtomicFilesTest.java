/*
 * Tests the atomic file writer. Queued asynchronous writes of a compound tag must replace the
 * target whole, and awaitWrites blocks until all queued writes are done. A failed write must reach
 * the given error callback and leave the target as it was, and a page-names file that failed to
 * load must not be written over. The first two tests check the folder listing at the end, so a
 * leftover temporary file would fail them.
 */
package com.github.lantevia.enhancedstorage.storage.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.lantevia.enhancedstorage.storage.data.PageNames;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AtomicFilesTest {

    @TempDir
    Path dir;

    /**
     * Lists only the folder's direct entries and closes the stream afterwards, so the listing does
     * not keep the folder open.
     */
    private List<Path> files() throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.toList();
        }
    }

    @Test
    void writesReplaceTheFileWholeAndLeaveNoTempFiles() throws IOException {
        Path file = dir.resolve("a.dat");
        // A file that does not exist reads as empty rather than throwing.
        assertEquals(Optional.empty(), AtomicFiles.read(file));
        for (int i = 1; i <= 3; i++) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("n", i);
            // Any failure throws inside the callback, and the three writes are queued without
            // waiting between them, so the file must end up holding the last value, 3.
            AtomicFiles.writeAsync(file, tag, e -> { throw new AssertionError(e); });
        }
        AtomicFiles.awaitWrites();
        assertEquals(Optional.of(3), AtomicFiles.read(file).orElseThrow().getInt("n"));
        // The target file is the only entry left, so no temporary file remains after the writes.
        assertEquals(List.of(file), files());
    }

    @Test
    void failedWriteReportsAndKeepsTheOldFile() throws IOException {
        // A non-empty directory in the target's place cannot be replaced.
        Path file = dir.resolve("b.dat");
        Files.createDirectories(file.resolve("inner"));
        List<Exception> failures = new CopyOnWriteArrayList<>();
        AtomicFiles.writeAsync(file, new CompoundTag(), failures::add);
        AtomicFiles.awaitWrites();
        // Exactly one failure must be reported for the one write.
        assertEquals(1, failures.size());
        assertTrue(Files.isDirectory(file.resolve("inner")));
        assertEquals(List.of(file), files());
    }

    @Test
    void corruptFileIsNotEmptyAndIsNeverSavedOver() throws IOException {
        // Uses the page-names singleton's own file name so that its load reads the damaged file.
        Path file = dir.resolve(PageNames.getInstance().fileName());
        byte[] damaged = {0x1f, (byte) 0x8b, 8, 0, 1, 2, 3};
        Files.write(file, damaged);
        PageNames names = PageNames.getInstance();
        names.load(dir);
        // The load failed, so the store is marked as not loaded instead of being treated as empty.
        assertFalse(names.isLoaded());
        // A name is set and saved anyway; the file's bytes must be unchanged afterwards, which
        // shows that save writes nothing while the store is not loaded.
        names.set(new StorageKey(StorageKey.Type.BACKPACK, 1), "Tools");
        names.save(dir);
        AtomicFiles.awaitWrites();
        assertArrayEquals(damaged, Files.readAllBytes(file));
    }
}
