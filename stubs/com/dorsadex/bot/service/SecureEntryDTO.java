// Stand-in for the bot runtime's SecureEntryDTO, which no registry serves.
package com.dorsadex.bot.service;

import java.util.Date;

import lombok.Value;

@Value
public class SecureEntryDTO {
    String alias;
    String key;
    String value;
    Date lastUpdated;
}
