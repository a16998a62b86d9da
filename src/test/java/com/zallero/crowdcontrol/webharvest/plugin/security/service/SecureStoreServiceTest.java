/*
 * Checks that a store of aliased secure entries, built over an in-memory secret-management service
 * whose only safe is "bots", saves, reads, updates, resets and deletes entries independently of
 * each other, and that it fails with SecretsVaultException and fixed messages for an unknown safe,
 * a duplicate alias or an unknown alias.
 */
package com.zallero.crowdcontrol.webharvest.plugin.security.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.bot.exception.SecretsVaultException;
import com.dorsadex.bot.service.SecureEntryDTO;
import com.dorsadex.secretmanagement.InMemorySecretManagementService;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class SecureStoreServiceTest {

    /**
     * JUnit creates a new test instance for each test method by default, so each test gets a fresh
     * service with an empty "bots" safe. That is why two tests can both save "mail" without
     * clashing.
     */
    private final InMemorySecretManagementService secretManagement = new InMemorySecretManagementService("bots");

    @Test
    void twoEntriesLiveTheirWholeLifeSideBySide() {
        // Taken before the store exists, so the saved entry's lastUpdated can be required to be no
        // earlier than this instant.
        long before = System.currentTimeMillis();
        SecureStoreService store = new SecureStoreService(secretManagement, "bots");

        assertTrue(store.saveEntry("mail", "bot@example.org", "p1"));
        assertTrue(store.saveEntry("erp", "erp-user", "p2"));
        SecureEntryDTO mail = store.getEntry("mail");
        // The expected entry reuses the read entry's own date because its exact instant is
        // unknown, so only alias, key and value are really pinned here.
        assertEquals(new SecureEntryDTO("mail", "bot@example.org", "p1", mail.getLastUpdated()), mail);
        assertTrue(!mail.getLastUpdated().before(new Date(before)));

        assertTrue(store.updateEntry("erp", "erp-admin", "p3"));
        assertEquals("erp-admin", store.getEntry("erp").getKey());
        assertEquals("p3", store.getEntry("erp").getValue());

        // A reset must keep the key and replace the value with one no longer than
        // MAX_LENGTH_SECRET_RESET_VALUE. The new value itself is not predicted.
        assertTrue(store.resetEntry("mail"));
        SecureEntryDTO reset = store.getEntry("mail");
        assertEquals("bot@example.org", reset.getKey());
        assertNotEquals("p1", reset.getValue());
        assertTrue(reset.getValue().length() <= SecureStoreService.MAX_LENGTH_SECRET_RESET_VALUE);

        // Deleting "mail" must leave "erp" with its updated value. Reading the deleted alias must
        // throw rather than return null.
        assertTrue(store.deleteEntry("mail"));
        assertThrows(SecretsVaultException.class, () -> store.getEntry("mail"));
        assertEquals("p3", store.getEntry("erp").getValue());
    }

    @Test
    void blankOrMissingSafeFails() {
        // A blank safe name counts as an argument error, while a well-formed name of a safe the
        // service lacks ("other") gives SecretsVaultException.
        assertThrows(IllegalArgumentException.class, () -> new SecureStoreService(secretManagement, " "));
        assertEquals("Secure storage unavailable.",
                assertThrows(SecretsVaultException.class, () -> new SecureStoreService(secretManagement, "other")).getMessage());
    }

    @Test
    void duplicateSaveAndMissingAliasFail() {
        SecureStoreService store = new SecureStoreService(secretManagement, "bots");
        store.saveEntry("mail", "k", "v");

        // A second save under an existing alias throws rather than returning false.
        assertEquals("Failed to save secure entry. Secure Entry for alias 'mail' already exists.",
                assertThrows(SecretsVaultException.class, () -> store.saveEntry("mail", "k2", "v2")).getMessage());
        // Only the message suffix is checked, so each of the four operations may put its own
        // prefix before it.
        for (Executable call : new Executable[]{() -> store.getEntry("none"), () -> store.updateEntry("none", "k", "v"),
                () -> store.resetEntry("none"), () -> store.deleteEntry("none")}) {
            assertTrue(assertThrows(SecretsVaultException.class, call).getMessage()
                    .endsWith("Secure Entry with alias 'none' does not exist."));
        }
        // The rejected duplicate save must not have overwritten the first value.
        assertEquals("v", store.getEntry("mail").getValue());
    }
}
