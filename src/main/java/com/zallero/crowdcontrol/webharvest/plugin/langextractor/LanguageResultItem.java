package com.zallero.crowdcontrol.webharvest.plugin.langextractor;

import com.zallero.crowdcontrol.webharvest.extractor.language.Language;

import lombok.Data;

/**
 * Result item of the language-extractor element.
 */
@Data
public class LanguageResultItem {
    private Language language;
    private String error;
}
