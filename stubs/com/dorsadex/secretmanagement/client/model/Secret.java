// Stand-in for the secret-management client's Secret, which no registry serves.
package com.dorsadex.secretmanagement.client.model;

import lombok.Data;

/**
 * A secret of a safe; the service stamps lastUpdatedMillis when the secret is added.
 */
@Data
public class Secret {
    private final String alias;
    private final String key;
    private final String value;
    private long lastUpdatedMillis;
}
