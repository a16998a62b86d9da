/*
 * JAXB carrier for a list of DbRowDTO rows, marshalled as a selectData root element with each row
 * under rowData; field access means the getters and setters play no part in binding.
 */
package com.zallero.crowdcontrol.webharvest.web.dto;

import com.zallero.crowdcontrol.webharvest.plugin.datastore.dto.DbRowDTO;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

@XmlRootElement(name = "selectData")
@XmlAccessorType(XmlAccessType.FIELD)
public class SelectDataDTO {

    @XmlElement
    private List<DbRowDTO> rowData;

    /**
     * JAXB needs this no-arg constructor to unmarshal.
     */
    public SelectDataDTO() {
    }

    public SelectDataDTO(List<DbRowDTO> rowData) {
        this.rowData = rowData;
    }

    public List<DbRowDTO> getRowData() {
        return rowData;
    }

    public void setRowData(List<DbRowDTO> rowData) {
        this.rowData = rowData;
    }

}
