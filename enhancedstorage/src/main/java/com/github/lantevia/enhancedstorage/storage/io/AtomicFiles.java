package com.github.lantevia.enhancedstorage.storage.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

/**
 * File access for the storage layer. Every write goes to a temporary file beside the target and is
 * then moved over it atomically, so a reader sees either the old file or the new one, never a
 * half-written one. NBT writes run on one background thread, in the order they were requested.
 */
public final class AtomicFiles {

    /** One daemon thread: writes land in request order and never keep the game from exiting. */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "EnhancedStorage file writer");
        thread.setDaemon(true);
        return thread;
    });

    private AtomicFiles() {
    }

    /**
     * Writes {@code tag} as compressed NBT to {@code file} on the writer thread. A failure is
     * handed to {@code onFailure} on that thread; the old file is then left as it was.
     */
    public static void writeAsync(Path file, CompoundTag tag, Consumer<? super Exception> onFailure) {
        WRITER.execute(() -> {
            try {
                write(file, out -> NbtIo.writeCompressed(tag, out));
            } catch (Exception e) {
                onFailure.accept(e);
            }
        });
    }

    /** Writes {@code text} (UTF-8) to {@code file} on the calling thread. */
    public static void writeString(Path file, String text) throws IOException {
        write(file, out -> out.write(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Blocks until every write requested before this call has landed (or failed). */
    public static void awaitWrites() {
        try {
            // The writer runs tasks in order, so once this empty task ran, all earlier ones did.
            WRITER.submit(() -> { }).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads compressed NBT from {@code file}. Empty when the file does not exist.
     *
     * @throws UncheckedIOException when the file exists but cannot be read or is damaged. A
     *         damaged file is never reported as missing, which would let an empty store be saved
     *         over it.
     */
    public static Optional<CompoundTag> read(Path file) {
        try (InputStream in = Files.newInputStream(file)) {
            return Optional.of(NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap()));
        } catch (NoSuchFileException e) {
            return Optional.empty();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + file, e);
        }
    }

    private interface Body {
        void writeTo(OutputStream out) throws IOException;
    }

    private static void write(Path file, Body body) throws IOException {
        Path dir = file.toAbsolutePath().getParent();
        Files.createDirectories(dir);
        Path temp = Files.createTempFile(dir, file.getFileName().toString(), ".tmp");
        try {
            try (OutputStream out = Files.newOutputStream(temp)) {
                body.writeTo(out);
            }
            Files.move(temp, file, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // Gone already after a successful move.
            Files.deleteIfExists(temp);
        }
    }
}
