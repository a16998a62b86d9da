// Stand-in for the secret-management client's service interface, which no registry serves.
package com.dorsadex.secretmanagement;

import com.dorsadex.secretmanagement.client.model.Secret;
import com.dorsadex.secretmanagement.exception.SecretManagementException;

public interface ISecretManagementService {

    boolean isSafeExist(String safe) throws SecretManagementException;

    /**
     * @return the secret, or null when the safe has no secret under that alias
     */
    Secret readSecret(String safe, String alias) throws SecretManagementException;

    /**
     * Adds the secret, or replaces the one under its alias.
     */
    boolean addSecret(String safe, Secret secret) throws SecretManagementException;

    boolean deleteSecret(String safe, String alias) throws SecretManagementException;
}
