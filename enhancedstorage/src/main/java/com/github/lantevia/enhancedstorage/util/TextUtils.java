package com.github.lantevia.enhancedstorage.util;

import java.util.Locale;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Text helpers for user-typed names and server messages.
 */
public final class TextUtils {

    /** A typed {@code &} code: colours 0-9/a-f, styles k-o and reset r. */
    private static final Pattern TYPED_CODE = Pattern.compile("&([0-9a-fk-orA-FK-OR])");

    private TextUtils() {
    }

    /** Turns typed {@code &} codes into formatting codes, so "&aMain" shows "Main" in green. */
    public static String colorCodes(String text) {
        return TYPED_CODE.matcher(text).replaceAll("\u00a7$1");
    }

    /**
     * The plain text of a message: formatting codes removed and lower-cased, so it can be matched
     * against lower-case patterns whatever the server's capitalisation.
     */
    public static String stripText(Component text) {
        return ChatFormatting.stripFormatting(text.getString()).toLowerCase(Locale.ROOT);
    }
}
