package com.zallero.crowdcontrol.webharvest.extractor.language;

import lombok.Value;

/**
 * A detected language (its ISO 639-1 code) with the detector's confidence.
 */
@Value
public class Language {
    String name;
    double confidence;
}
