// Stand-in for the bot runtime's SecretsVaultException, which no registry serves.
package com.dorsadex.bot.exception;

public class SecretsVaultException extends RuntimeException {

    public SecretsVaultException(String message) {
        super(message);
    }
}
