package com.github.lantevia.enhancedstorage.storage.profile;

import com.github.lantevia.enhancedstorage.EnhancedStorage;
import com.github.lantevia.enhancedstorage.util.SkyblockState;
import com.github.lantevia.enhancedstorage.util.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Actively learns the SkyBlock profile id when none has been seen passively.
 *
 * <p>Once inside SkyBlock with no confirmed id after {@link #WAIT_TICKS}, it sends
 * {@code /profileid} once, reads the reply, and suppresses that reply (and its
 * click-to-suggest line) so it does not show up in chat.
 *
 * <p>Fires at most once per server session ({@link #reset()} re-arms it on join/disconnect), and
 * does nothing when an id was already confirmed.
 */
public final class ProfileIdRequester {

    /** A message carrying the SkyBlock profile id. */
    private static final Pattern PROFILE_ID_PATTERN =
            Pattern.compile("profile id:\\s*([0-9a-f-]{36})");

    /** Click-to-suggest prompt, used to recognize a {@code /profileid} output line. */
    private static final String SUGGEST_LINE = "click this to suggest it in chat";

    /** 10 seconds inside SkyBlock before asking. */
    private static final int WAIT_TICKS = 200;

    /** 5 seconds to await a reply to our own request before giving up. */
    private static final int REQUEST_TIMEOUT_TICKS = 100;

    /** Suppression window after sending. */
    private static final int SUPPRESS_TICKS_AFTER_SEND = 60;

    /** Keeps echoed lines suppressed for a moment after our own reply is consumed. */
    private static final int SUPPRESS_TICKS_AFTER_REPLY = 20;

    /**
     * phaseTicks counts ticks within the current phase and is zeroed on every phase entry.
     */
    private static Phase phase = Phase.WAITING_IN_SKYBLOCK;
    private static int phaseTicks;
    private static int suppressProfileIdOutputTicks;

    private ProfileIdRequester() {
    }

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(ProfileIdRequester::tick);
        // Overlay (action bar) messages are always allowed and never inspected.
        ClientReceiveMessageEvents.ALLOW_GAME.register(
                (message, overlay) -> overlay || onGameMessage(message));
    }

    /** Re-arms the requester; called when joining or leaving a server session. */
    public static void reset() {
        phase = Phase.WAITING_IN_SKYBLOCK;
        phaseTicks = 0;
        suppressProfileIdOutputTicks = 0;
    }

    /** Diagnostic name of the current phase. */
    public static String debugPhase() {
        return phase.name();
    }

    /**
     * Reports every profile id seen in chat to the session, and hides the {@code /profileid}
     * output while suppressing. Returns {@code false} to cancel a message.
     */
    private static boolean onGameMessage(Component message) {
        String stripped = TextUtils.stripText(message);
        // The prompt line is hidden only while the window is open. Outside it, a line containing
        // this text passes through untouched.
        if (suppressProfileIdOutputTicks > 0 && stripped.contains(SUGGEST_LINE)) {
            return false; // click-to-suggest line of our /profileid output
        }
        Matcher matcher = PROFILE_ID_PATTERN.matcher(stripped);
        if (!matcher.find()) {
            return true;
        }
        // An id is reported to the session in every phase. Only the match that arrives while our
        // request is pending gets hidden; later matches show normally.
        boolean wasOurRequest = phase == Phase.AWAITING_REPLY;
        if (wasOurRequest) {
            phase = Phase.DONE;
            // The 20-tick (1 s) window still catches the prompt line that follows the id line.
            suppressProfileIdOutputTicks = SUPPRESS_TICKS_AFTER_REPLY;
        }
        ProfileSession.getInstance().onProfileSeen(matcher.group(1));
        // Suppress only the reply to our own request.
        return !wasOurRequest;
    }

    private static void tick(Minecraft client) {
        // Counts down every tick, whatever the phase, and stops at 0.
        if (suppressProfileIdOutputTicks > 0) {
            suppressProfileIdOutputTicks--;
        }
        switch (phase) {
            case WAITING_IN_SKYBLOCK -> tickWaiting(client);
            case AWAITING_REPLY -> tickAwaitingReply();
            default -> { }
        }
    }

    /** Idle inside SkyBlock with no id: after {@link #WAIT_TICKS}, ask via {@code /profileid}. */
    private static void tickWaiting(Minecraft client) {
        if (ProfileSession.getInstance().isConfirmed()) {
            phase = Phase.DONE; // the id arrived passively; nothing to do
            return;
        }
        if (client.player == null || client.getConnection() == null || !SkyblockState.isInSkyblock()) {
            phaseTicks = 0; // wait for a stable SkyBlock window instead of acting on a transition
            return;
        }
        // 200 ticks at 20 ticks per second is 10 s of unbroken SkyBlock presence. Any gap resets
        // the count.
        if (++phaseTicks >= WAIT_TICKS) {
            send(client);
        }
    }

    /** Waiting for the {@code /profileid} reply; give up after {@link #REQUEST_TIMEOUT_TICKS}. */
    private static void tickAwaitingReply() {
        if (++phaseTicks >= REQUEST_TIMEOUT_TICKS) {
            // Integer division gives whole seconds: 100 / 20 = 5.
            EnhancedStorage.LOGGER.warn("No reply to /profileid after {}s; giving up until the next reset",
                    REQUEST_TIMEOUT_TICKS / 20);
            phase = Phase.DONE;
        }
    }

    private static void send(Minecraft client) {
        EnhancedStorage.LOGGER.info(
                "No SkyBlock profile id seen {}s after entering SkyBlock (single-profile account?); sending /profileid once",
                WAIT_TICKS / 20);
        phase = Phase.AWAITING_REPLY;
        phaseTicks = 0;
        // 60 ticks (3 s) is shorter than the 100-tick timeout. The id line is still hidden later
        // through the phase check, but a prompt line arriving after 3 s is shown.
        suppressProfileIdOutputTicks = SUPPRESS_TICKS_AFTER_SEND;
        client.getConnection().sendCommand("profileid");
    }

    /** Steps of the request flow. */
    private enum Phase {
        /** Waiting in SkyBlock for a passive profile id. */
        WAITING_IN_SKYBLOCK,
        /** One-shot {@code /profileid} sent; awaiting and suppressing its reply. */
        AWAITING_REPLY,
        /** Finished for this server session. */
        DONE
    }
}
