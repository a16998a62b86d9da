package com.zallero.crowdcontrol.webharvest.web;

import lombok.Data;

/**
 * Where a web service is reached.
 */
@Data
public class WebServiceConnectionProperties {
    private String serviceUrl;
}
