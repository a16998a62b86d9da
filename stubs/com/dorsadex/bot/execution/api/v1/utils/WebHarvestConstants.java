// Stand-in for the bot execution API's WebHarvestConstants, which no registry serves.
package com.dorsadex.bot.execution.api.v1.utils;

import java.util.Set;

/**
 * The context variable names that the bot runtime reserves.
 */
public final class WebHarvestConstants {

    private static final Set<String> ALL_CONSTANTS = Set.of(
            "item", "hit_submission_data_item", "billingService", "schemaBased", "task_configuration",
            "instance_configuration", "prevData", "assignment", "source", "machineWorkerPrefix", "exportResult",
            "releaseDate", "includedConfigs", "dataStoreProperties", "userInternalCredentials", "ctAppApiUrl",
            "ctIntegrationBotPluginApiUrl", "TOWER_BOT_", "s3EndpointUrl", "s3AccessKey", "s3SecretKey",
            "s3KeyMap", "s3SignerType", "s3StreamReadLimitBytes", "s3ManagementBackendServiceUrl",
            "recorderImagesBucket", "automlServicesEndpoint", "rpaBotRelayPort", "rpaBotAgentPort",
            "workspaceApiInternalUrl", "poolableObject", "machineConfigText", "sysOcrApiUrl", "jwtService",
            "ocrApiUrl", "ocrPoolingInterval", "ocrTimeoutInterval", "jwtTokenReusePeriod", "dwInfo",
            "taskRedeliveredMarker", "__sys_execution_finish_listeners__", "formBasedAuthSessionTtl",
            "__botExecutionConfig__", "pluginsExecutionRecords", "__taskInputMap", "__scraper", "log", "http",
            "sys", "_secureStoreService");

    private WebHarvestConstants() {
    }

    public static boolean matchConstant(String variableName) {
        return variableName != null && ALL_CONSTANTS.contains(variableName);
    }

    public static Set<String> getAllConstants() {
        return ALL_CONSTANTS;
    }
}
