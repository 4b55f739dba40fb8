package com.selverel.placeholder;

import org.bukkit.entity.Player;

/**
 * Extension point for custom placeholders.
 *
 * Implementations can be registered via
 * {@link PlaceholderManager#registerPlaceholder(Placeholder)} and used
 * as {@code %<identifier>%}.
 */
public interface Placeholder {

    /** Identifier, matched case-insensitively, e.g. {@code "kills"} for {@code %kills%}. */
    String getIdentifier();

    /**
     * Resolve this placeholder for the given player. Return a non-null string.
     */
    String resolve(Player player);
}
