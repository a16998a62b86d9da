// Stand-in for the bot runtime's SecretsVault API, which no registry serves.
package com.dorsadex.bot.service;

/**
 * Named secure entries of a bot.
 */
public interface SecretsVault {

    SecureEntryDTO getEntry(String alias);

    boolean saveEntry(String alias, String key, String value);

    boolean updateEntry(String alias, String key, String value);

    boolean resetEntry(String alias);

    boolean deleteEntry(String alias);
}
