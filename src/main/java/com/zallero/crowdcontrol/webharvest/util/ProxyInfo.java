package com.zallero.crowdcontrol.webharvest.util;

import lombok.Value;

/**
 * The HTTP proxy that a scraper goes through.
 */
@Value
public class ProxyInfo {
    String host;
    int port;
    String login;
    String password;
}
