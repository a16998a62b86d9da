package com.zallero.crowdcontrol.webharvest.executor;

/**
 * Registered with WebHarvestUtil.addExecutionFinishListener, kept in the scraper context for the
 * end of the bot's execution.
 */
public interface BotExecutionFinishListener {
}
