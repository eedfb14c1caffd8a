/*
 * Turns configured message text into Adventure components and sends them. It looks up the raw text
 * by key through PluginConfig, replaces {name} placeholders literally, then picks a parser from
 * the text itself: MiniMessage tags, legacy ampersand codes, or plain text. Only send() adds the
 * configured prefix. componentFromKey and rawComponent return the bare component for use as GUI
 * titles and item names.
 */
package com.pelnoVio.config;

import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;

public final class MessageService {

    private final PluginConfig config;
    private final MiniMessage miniMessage;
    private final LegacyComponentSerializer legacy;

    public MessageService(PluginConfig config) {
        this.config = Objects.requireNonNull(config, "config");
        this.miniMessage = MiniMessage.miniMessage();
        this.legacy = LegacyComponentSerializer.legacyAmpersand();
    }

    public void send(CommandSender sender, String key) {
        send(sender, key, Map.of());
    }

    /**
     * The prefix is attached here only, so components built for GUI titles or items carry no
     * prefix.
     */
    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        Component message = componentFromKey(key, placeholders);
        message = withPrefix(message);
        sender.sendMessage(message);
    }

    public Component componentFromKey(String key, Map<String, String> placeholders) {
        String raw = config.getMessage(key);
        return componentFromRaw(raw, placeholders);
    }

    public Component rawComponent(String raw) {
        return componentFromRaw(raw, Map.of());
    }

    public Component rawComponent(String raw, Map<String, String> placeholders) {
        return componentFromRaw(raw, placeholders);
    }

    /**
     * The format is chosen after substitution. Text containing both '<' and '>' goes to
     * MiniMessage, even if it also has '&' codes, and those codes are then left unparsed.
     * Otherwise any '&' selects the legacy parser, and anything else becomes plain text.
     */
    private Component componentFromRaw(String raw, Map<String, String> placeholders) {
        String formatted = applyPlaceholders(raw, placeholders);
        if (formatted.contains("<") && formatted.contains(">")) {
            return miniMessage.deserialize(formatted);
        }
        if (formatted.contains("&")) {
            return legacy.deserialize(formatted);
        }
        return Component.text(formatted);
    }

    private Component withPrefix(Component message) {
        String prefixRaw = config.getMessage("prefix");
        // getMessage defaults to "", so a missing or empty "prefix" entry means no prefix at all.
        if (prefixRaw == null || prefixRaw.isEmpty()) {
            return message;
        }
        Component prefix = componentFromRaw(prefixRaw, Map.of());
        return prefix.append(message);
    }

    private String applyPlaceholders(String raw, Map<String, String> placeholders) {
        // A null template is treated as empty. Each placeholder is replaced as plain text, so
        // "Home {home} set" with home=base becomes "Home base set". Braces with no matching entry
        // stay as they are.
        String result = raw == null ? "" : raw;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            result = result.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return result;
    }
}
