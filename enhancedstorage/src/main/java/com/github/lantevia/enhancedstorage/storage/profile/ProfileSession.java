package com.github.lantevia.enhancedstorage.storage.profile;

import com.github.lantevia.enhancedstorage.EnhancedStorage;
import com.github.lantevia.enhancedstorage.storage.StorageEvents;
import com.github.lantevia.enhancedstorage.storage.data.PageCache;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey;
import com.github.lantevia.enhancedstorage.storage.io.AtomicFiles;
import com.github.lantevia.enhancedstorage.storage.io.ProfileScopedStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.item.ItemStack;

/**
 * Orchestrator for the per-profile storage layer. Owns the active SkyBlock profile id, the set of
 * profile-scoped data stores, the debounced save schedule and the staging buffer.
 *
 * <p>
 * The profile id is delivered asynchronously (a chat message), and a container finishing a scan
 * can race ahead of it. {@link #capture} always puts pages into the RAM cache and, while the
 * profile is not confirmed, also <em>stages</em> them so that {@link #replayStaged} can put them
 * into the cache again after the stores were reloaded for a newly adopted profile.
 *
 * <p>
 * State machine: a join starts from the last known profile id ({@link State#GUESSED}) or none
 * ({@link State#UNKNOWN}). Seeing that same id confirms it; seeing a different id adopts it as
 * the new profile. Both move to {@link State#CONFIRMED}. Saves are held back until the profile is
 * confirmed, so nothing is written to a folder that might be wrong.
 */
public final class ProfileSession {

    /** How long a dirty store waits before saving; coalesces bursts into one write. */
    private static final long SAVE_DELAY_MS = 10_000L;

    /** Global pointer to the most recently active profile id, kept outside the per-profile folders. */
    private static Path pointerFile() {
        // Kept at the root, outside profiles/, so the pointer is independent of whichever profile
        // folder is active.
        return rootDir().resolve("last_profile.txt");
    }

    private static Optional<String> readPointer() {
        Path file = pointerFile();
        if (!Files.exists(file)) {
            return Optional.empty();
        }
        try {
            String id = Files.readString(file).strip();
            // An empty or whitespace-only file counts as missing, which makes a join start
            // UNKNOWN.
            return id.isBlank() ? Optional.empty() : Optional.of(id);
        } catch (IOException e) {
            EnhancedStorage.LOGGER.error("Failed to read last profile pointer", e);
            return Optional.empty();
        }
    }

    private static void writePointer(String id) {
        try {
            AtomicFiles.writeString(pointerFile(), id);
        } catch (IOException e) {
            EnhancedStorage.LOGGER.error("Failed to write last profile pointer", e);
        }
    }

    /** Root directory for the layer: {@code config/enhanced_storage/}. */
    private static Path rootDir() {
        return FabricLoader.getInstance().getConfigDir().resolve("enhanced_storage");
    }

    /** Confidence level of the currently held profile id. */
    public enum State {
        /** No id yet known; nothing is written to disk. */
        UNKNOWN,
        /** An id was taken from the last profile pointer but not yet seen in this session. */
        GUESSED,
        /** The id was seen in this session; saves are allowed. */
        CONFIRMED
    }

    private static final ProfileSession INSTANCE = new ProfileSession();

    /**
     * Copy-on-write so register, which is not synchronized, can add stores while saveAll or
     * reloadAll iterate.
     */
    private final List<ProfileScopedStore> stores = new CopyOnWriteArrayList<>();

    /** Pages captured while {@link #state} is not yet {@link State#CONFIRMED}. */
    private final Map<StorageKey, List<ItemStack>> staged = new LinkedHashMap<>();

    private volatile State state = State.UNKNOWN;

    /** The active profile id; {@code null} selects the {@code default} folder. */
    private volatile String profileId;

    /** Epoch millis at which the debounced save fires; {@link Long#MAX_VALUE} when idle. */
    private long saveDueAt = Long.MAX_VALUE;

    private ProfileSession() {
    }

    public static ProfileSession getInstance() {
        return INSTANCE;
    }

    // ---- wiring ----

    /** Registers the stores this session manages. */
    public void register(ProfileScopedStore... toRegister) {
        stores.addAll(List.of(toRegister));
    }

    // ---- queries ----

    public State state() {
        return state;
    }

    /** Whether the profile id is confirmed, i.e. saves are allowed. */
    public boolean isConfirmed() {
        return state == State.CONFIRMED;
    }

    /** The active profile id, or empty while no id is known. */
    public Optional<String> current() {
        return Optional.ofNullable(profileId);
    }

    public List<ProfileScopedStore> stores() {
        return List.copyOf(stores);
    }

    /** Number of pages currently staged awaiting a confirmed profile id. */
    public synchronized int stagedCount() {
        return staged.size();
    }

    // ---- save scheduling ----

    /**
     * Schedules the debounced save, keeping an earlier deadline if one is already pending.
     */
    public synchronized void requestSave() {
        // Repeated requests never push the deadline later. A request at t=0 and another at t=5000
        // ms both fire at 10000 ms, not 15000 ms.
        saveDueAt = Math.min(saveDueAt, System.currentTimeMillis() + SAVE_DELAY_MS);
    }

    /** Fires a pending debounced save once its delay has elapsed. Call every client tick. */
    public synchronized void tick() {
        if (System.currentTimeMillis() >= saveDueAt) {
            saveAll();
        }
    }

    /**
     * Saves all dirty stores to the active profile folder if confirmed; otherwise does nothing
     * (data stays dirty in RAM). Cancels the pending debounced save either way.
     */
    public synchronized void saveAll() {
        // Cleared before the state check, so an unconfirmed session does not retry on every tick.
        // Dirty data waits for the next explicit saveAll, on confirmation or disconnect.
        saveDueAt = Long.MAX_VALUE;
        if (state != State.CONFIRMED) {
            EnhancedStorage.LOGGER.debug("Holding back saves; profile not confirmed yet");
            return;
        }
        Path dir = profileDir();
        for (ProfileScopedStore store : stores) {
            store.save(dir);
        }
    }

    private void reloadAll() {
        Path dir = profileDir();
        for (ProfileScopedStore store : stores) {
            store.load(dir);
        }
    }

    private Path profileDir() {
        // CONFIRMED is only reached with a non-blank id, so saves never target default; that
        // folder is only loaded from.
        String folder = profileId != null ? profileId : "default";
        return rootDir().resolve("profiles").resolve(folder);
    }

    // ---- lifecycle hooks ----

    /**
     * Server join: drop staging, start from the last known profile id (if any) and reload all
     * stores from its folder.
     */
    public synchronized void onJoin() {
        // Pages staged on the previous server must not be replayed into this session.
        staged.clear();
        profileId = readPointer().orElse(null);
        // Stores are loaded from the guessed folder, but GUESSED keeps saves held until the id is
        // seen.
        state = profileId != null ? State.GUESSED : State.UNKNOWN;
        reloadAll();
        EnhancedStorage.LOGGER.info("Joined; profile is {} ({})", profileId, state);
    }

    /**
     * Server disconnect: persist whatever is pending, which also cancels the debounce.
     */
    public synchronized void onDisconnect() {
        saveAll();
    }

    /**
     * Game stopping: flush pending writes and wait for them to land on disk, so nothing is lost.
     */
    public synchronized void onStopping() {
        saveAll();
        AtomicFiles.awaitWrites();
    }

    /**
     * A profile id was seen in chat; advances the state machine.
     *
     * <ul>
     * <li>the held id → confirms it, drops staging and flushes pending saves;</li>
     * <li>a different id → profile switch: saves the old profile if confirmed, adopts the new id,
     * reloads stores, replays staged pages.</li>
     * </ul>
     */
    public synchronized void onProfileSeen(String id) {
        if (id == null || id.isBlank()) {
            return;
        }

        // With no held id (null), any seen id takes the switch path below.
        if (id.equals(profileId)) {
            // Same id as the held one: confirms it. Staged pages are already in the cache.
            if (state != State.CONFIRMED) {
                state = State.CONFIRMED;
                // Staged pages were already put into the cache by capture, and the loaded folder
                // is the right one, so there is nothing to replay.
                staged.clear();
                // Stores may hold changes that were held back while unconfirmed. Flush them now,
                // otherwise they would only be written at the next disconnect.
                EnhancedStorage.LOGGER.info("SkyBlock profile {} confirmed; flushing pending saves", id);
                saveAll();
            }
            return;
        }

        // A different id than the one held. Flush the current profile first (if it was
        // confirmed) so nothing pending leaks into the next one.
        if (state == State.CONFIRMED) {
            saveAll();
        }
        EnhancedStorage.LOGGER.info("SkyBlock profile changed from {} to {}", profileId, id);
        // The id must be set before reloadAll so profileDir resolves to the new folder. The event
        // fires last, once the data is in place.
        profileId = id;
        state = State.CONFIRMED;
        // The next join will start GUESSED on this id.
        writePointer(id);
        reloadAll();
        replayStaged();
        StorageEvents.PROFILE_CHANGED.fire();
    }

    // ---- capture ----

    /**
     * Records a completed page. Always lands in the RAM cache (instant search). Additionally stages
     * the page for later replay while the profile is unconfirmed.
     */
    public synchronized void capture(StorageKey key, List<ItemStack> items) {
        // One immutable snapshot is shared by the cache and staging, so later changes to the
        // caller's list reach neither. List.copyOf throws on null elements.
        List<ItemStack> snapshot = List.copyOf(items);
        PageCache.getInstance().put(key, snapshot);
        if (state != State.CONFIRMED) {
            staged.put(key, snapshot); // later captures of the same page overwrite earlier ones
        }
    }

    /**
     * Puts staged pages into the page cache of the now-active profile, then clears staging.
     */
    private void replayStaged() {
        if (staged.isEmpty()) {
            return;
        }
        PageCache cache = PageCache.getInstance();
        // Called after the stores were reloaded, so these pages are added on top of the new
        // profile's loaded data.
        staged.forEach(cache::put);
        EnhancedStorage.LOGGER.info("Replayed {} pages captured before the profile was known", staged.size());
        staged.clear();
    }
}
