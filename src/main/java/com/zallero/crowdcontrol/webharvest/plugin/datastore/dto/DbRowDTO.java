package com.zallero.crowdcontrol.webharvest.plugin.datastore.dto;

/**
 * A row of select data, as the JAXB element type of SelectDataDTO.
 */
public class DbRowDTO {
}
