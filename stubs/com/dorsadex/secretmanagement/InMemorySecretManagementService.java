// Stand-in for the secret-management server: named safes of secrets, kept in memory.
package com.dorsadex.secretmanagement;

import com.dorsadex.secretmanagement.client.model.Secret;
import com.dorsadex.secretmanagement.exception.SecretManagementException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InMemorySecretManagementService implements ISecretManagementService {

    private final Map<String, Map<String, Secret>> safes = new ConcurrentHashMap<>();

    public InMemorySecretManagementService(String... safeNames) {
        for (String safeName : safeNames) {
            safes.put(safeName, new ConcurrentHashMap<>());
        }
    }

    @Override
    public boolean isSafeExist(String safe) {
        return safes.containsKey(safe);
    }

    @Override
    public Secret readSecret(String safe, String alias) throws SecretManagementException {
        return safe(safe).get(alias);
    }

    @Override
    public boolean addSecret(String safe, Secret secret) throws SecretManagementException {
        Secret stored = new Secret(secret.getAlias(), secret.getKey(), secret.getValue());
        stored.setLastUpdatedMillis(System.currentTimeMillis());
        safe(safe).put(stored.getAlias(), stored);
        return true;
    }

    @Override
    public boolean deleteSecret(String safe, String alias) throws SecretManagementException {
        return safe(safe).remove(alias) != null;
    }

    private Map<String, Secret> safe(String safe) throws SecretManagementException {
        Map<String, Secret> secrets = safes.get(safe);
        if (secrets == null) {
            throw new SecretManagementException("Safe '" + safe + "' does not exist.");
        }
        return secrets;
    }
}
