/*
 * Checks that matchConstant accepts reserved context variable names and rejects user names and
 * null, and that getAllConstants contains the reserved names but no user name.
 */
package com.zallero.crowdcontrol.webharvest;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WebHarvestConstantsTest {

    @Test
    void reservedNamesMatch() {
        assertTrue(WebHarvestConstants.matchConstant(WebHarvestConstants.TASK_CONFIGURATION));
        assertTrue(WebHarvestConstants.matchConstant(WebHarvestConstants.VAR_EXECUTION_FINISH_LISTENERS));
        assertFalse(WebHarvestConstants.matchConstant("myVariable"));
        // Null is answered with false rather than an exception.
        assertFalse(WebHarvestConstants.matchConstant(null));
        assertTrue(WebHarvestConstants.getAllConstants().containsAll(
                java.util.List.of(WebHarvestConstants.S3_KEY_MAP, WebHarvestConstants.SECURE_STORE_SERVICE)));
        assertFalse(WebHarvestConstants.getAllConstants().contains("myVariable"));
    }
}
