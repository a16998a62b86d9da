package com.zallero.crowdcontrol.webharvest.config;

import java.util.Map;

import lombok.Getter;
import org.webharvest.definition.ScraperConfiguration;
import org.webharvest.runtime.scripting.BeanShellScriptEngine;
import org.xml.sax.InputSource;

/**
 * A configuration that a pool reuses, with its script engine and the runtime variables of its
 * scrapers.
 */
@Getter
public class PoolableScraperConfiguration extends ScraperConfiguration {

    private final BeanShellScriptEngine scriptEngine;
    private final Map<String, Object> scraperRuntimeConfigVariables;

    public PoolableScraperConfiguration(InputSource source, BeanShellScriptEngine scriptEngine,
                                        Map<String, Object> scraperRuntimeConfigVariables) {
        super(source);
        this.scriptEngine = scriptEngine;
        this.scraperRuntimeConfigVariables = scraperRuntimeConfigVariables;
    }
}
