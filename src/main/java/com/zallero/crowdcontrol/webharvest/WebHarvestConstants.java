/*
 * String names for variables passed through the web-harvest scraper context, plus a few literal
 * values, gathered in one Lombok utility holder. ConfigurationPlugin, for example, stores its body
 * result under TASK_CONFIGURATION. The two methods at the end add no logic of their own and
 * forward to the same-named class in the bot execution API utils package.
 */
package com.zallero.crowdcontrol.webharvest;

import java.util.Set;

import lombok.experimental.UtilityClass;

/**
 * Lombok makes the class final with a private constructor and turns every member static, so
 * matchConstant and getAllConstants are called statically even though they are written without the
 * static keyword.
 */
@UtilityClass
public class WebHarvestConstants {

    /**
     * Each String here is a lookup key, so renaming a value breaks any code or scraper
     * configuration that reads the variable under the old name.
     */
    public static final String WEB_HARVEST_TASK_ITEM = "item";
    public static final String HIT_SUBMISSION_DATA_ITEM = "hit_submission_data_item";
    public static final String BILLING_SERVICE = "billingService";
    public static final String SCHEMA_BASED = "schemaBased";
    /**
     * ConfigurationPlugin writes the result of its body into the context under this name.
     */
    public static final String TASK_CONFIGURATION = "task_configuration";
    public static final String INSTANCE_CONFIGURATION = "instance_configuration";
    public static final String PREVIOUS_DATA = "prevData";
    public static final String ASSIGNMENT = "assignment";
    public static final String SOURCE = "source";
    public static final String WORKER_PREFIX_VARIABLE = "machineWorkerPrefix";
    public static final String EXPORT_RESULT = "exportResult";
    public static final String RELEASE_DATE = "releaseDate";
    public static final String INCLUDED_CONFIGS = "includedConfigs";
    public static final String DATASTORE_PROPERTIES = "dataStoreProperties";
    public static final String USER_INTERNAL_CREDENTIALS = "userInternalCredentials";

    public static final String CT_APP_API_URL = "ctAppApiUrl";
    public static final String CT_BOT_PLUGIN_API_URL = "ctIntegrationBotPluginApiUrl";
    /**
     * Unlike its neighbours, this is a literal prefix value rather than the name of a variable.
     */
    public static final String DEFAULT_BOT_PREFIX = "TOWER_BOT_";

    //s3 keys
    public static final String S3_ENDPOINT_URL = "s3EndpointUrl";
    public static final String S3_ACCESS_KEY = "s3AccessKey";
    public static final String S3_SECRET_KEY = "s3SecretKey";
    public static final String S3_KEY_MAP = "s3KeyMap";

    /**
     * Signer type and stream read limit are further S3 settings, read under these names like the
     * keys above.
     */
    public static final String S3_SIGNER_TYPE = "s3SignerType";
    public static final String S3_STREAM_READ_LIMIT_BYTES = "s3StreamReadLimitBytes";

    public static final String S3_MANAGEMENT_BE_URL = "s3ManagementBackendServiceUrl";

    public static final String RECORDER_IMAGES_BUCKET = "recorderImagesBucket";
    public static final String AUTOML_SERVICES_ENDPOINT = "automlServicesEndpoint";
    public static final String RPA_BOT_RELAY_PORT = "rpaBotRelayPort";
    public static final String RPA_BOT_AGENT_PORT = "rpaBotAgentPort";
    public static final String WORKSPACE_API_INTERNAL_URL = "workspaceApiInternalUrl";

    public static final String POOLABLE_OBJECT = "poolableObject";
    public static final String MACHINE_CONFIG_TEXT = "machineConfigText";


    public static final String VARIABLE_SYSTEM_OCR_API_URL = "sysOcrApiUrl";

    public static final String JWT_SERVICE = "jwtService";

    public static final String OCR_API_URL = "ocrApiUrl";
    public static final String OCR_POOLING_INTERVAL = "ocrPoolingInterval";
    public static final String OCR_TIMEOUT_INTERVAL = "ocrTimeoutInterval";
    public static final String JWT_TOKEN_REUSE_PERIOD = "jwtTokenReusePeriod";
    public static final String DIGITAL_WORKER_INFO = "dwInfo";

    public static final String TASK_REDELIVERED_MARKER = "taskRedeliveredMarker";

    /**
     * The double-underscore names mark internal variables and are kept apart from the plain names
     * that scraper scripts use.
     */
    public static final String VAR_EXECUTION_FINISH_LISTENERS = "__sys_execution_finish_listeners__";
    /**
     * The only int constant here; it is a value, not a variable name, so it cannot be used as a
     * context key.
     */
    public static final int STUB_MACHINE_CONFIDENCE = -1;

    public static final String VAR_FORM_BASED_SESSION_TTL_MINS = "formBasedAuthSessionTtl";

    public static final String VAR_BOT_EXECUTION_CONFIG = "__botExecutionConfig__";
    public static final String VAR_PLUGINS_EXECUTIONS_RECORDS = "pluginsExecutionRecords";

    public static final String VAR_TASK_INPUT = "__taskInputMap";

    public static final String VAR_SCRAPER = "__scraper";

    public static final String LOG = "log";
    public static final String HTTP="http";
    public static final String SYS = "sys";
    public static final String SECURE_STORE_SERVICE = "_secureStoreService";

    /**
     * Gives back whatever the shared constants class returns for this name; nothing is checked
     * locally.
     */
    public boolean matchConstant(String variableName) {
        return com.dorsadex.bot.execution.api.v1.utils.WebHarvestConstants.matchConstant(variableName);
    }

    /**
     * Returns the shared class's set as is; any constants declared only in this class are not
     * added to it.
     */
    public Set<String> getAllConstants() {
        return com.dorsadex.bot.execution.api.v1.utils.WebHarvestConstants.getAllConstants();
    }
}
