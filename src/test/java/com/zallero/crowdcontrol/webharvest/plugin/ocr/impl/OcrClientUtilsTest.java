/*
 * Checks the OcrClientUtils helpers that build multipart OCR requests. They cover form encoding,
 * byte-array resources with file names, multi-value maps of parameters and files, and list
 * mapping. They also render SelectDataDTO through JAXB and render unannotated objects as XML
 * fragments.
 */
package com.zallero.crowdcontrol.webharvest.plugin.ocr.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallero.crowdcontrol.webharvest.plugin.datastore.dto.DbRowDTO;
import com.zallero.crowdcontrol.webharvest.web.dto.SelectDataDTO;

import jakarta.xml.bind.JAXB;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.util.LinkedMultiValueMap;

class OcrClientUtilsTest {

    @Test
    void encodesAndBuildsRequestParts() {
        // A space becomes '+' and '&' becomes %26, which is form-style encoding.
        assertEquals("a+b%26c", OcrClientUtils.encode("a b&c"));

        ByteArrayResource page = OcrClientUtils.makeByteArrayResource("text", "page.txt");
        assertEquals("page.txt", page.getFilename());
        // Equality and hashCode depend on both content and file name: identical pairs are equal,
        // and a change in either one breaks equality.
        assertEquals(page, OcrClientUtils.makeByteArrayResource("text", "page.txt"));
        assertEquals(page.hashCode(), OcrClientUtils.makeByteArrayResource("text", "page.txt").hashCode());
        assertNotEquals(page, OcrClientUtils.makeByteArrayResource("text", "other.txt"));
        assertNotEquals(page, OcrClientUtils.makeByteArrayResource("other", "page.txt"));

        LinkedMultiValueMap<String, String> params = OcrClientUtils.toMultiValueMap(Map.of("lang", "en"));
        // putAll appends rather than replaces, so "lang" ends as [en, de].
        OcrClientUtils.putAll(params, Map.of("lang", "de"));
        // putMapped stores mapper(key, value) under the key: "mode" holds "mode=fast".
        OcrClientUtils.putMapped(params, Map.of("mode", "fast"), (key, value) -> key + "=" + value);
        assertEquals(List.of("en", "de"), params.get("lang"));
        assertEquals(List.of("mode=fast"), params.get("mode"));

        LinkedMultiValueMap<String, Object> files = new LinkedMultiValueMap<>();
        // This overload takes the source map first and the target second. Each byte array is
        // wrapped as a resource named key + ".bin", here "page1.bin".
        OcrClientUtils.putAll(Map.of("page1", new byte[]{1, 2}), files);
        ByteArrayResource file = (ByteArrayResource) files.getFirst("page1");
        assertEquals("page1.bin", file.getFilename());
        assertArrayEquals(new byte[]{1, 2}, file.getByteArray());

        // Each element is mapped in order: "ab" gives 2 and "abc" gives 3.
        assertEquals(List.of(2, 3), OcrClientUtils.mapToImmutableList(List.of("ab", "abc"), String::length));
    }

    @Test
    void selectDataToXmlAndBack() {
        SelectDataDTO data = new SelectDataDTO(List.of(new DbRowDTO(), new DbRowDTO()));

        // The output has an XML declaration and four-space indentation; each field-less DbRowDTO
        // renders as an empty rowData element.
        String xml = OcrClientUtils.toXml(data);

        assertTrue(xml.startsWith("<?xml"), xml);
        assertTrue(xml.contains("<selectData>\n    <rowData/>"), xml);
        // Unmarshalling the same text gives both rows back.
        assertEquals(2, JAXB.unmarshal(new StringReader(xml), SelectDataDTO.class).getRowData().size());
        // Null input raises IllegalArgumentException with this exact message.
        assertEquals("object reference to convert to XML should not be null",
                assertThrows(IllegalArgumentException.class, () -> OcrClientUtils.toXml(null)).getMessage());
    }

    @Test
    void xmlFragmentOfUnannotatedObjectHasGivenNameAndNoDeclaration() {
        // An object without a root annotation renders under the given element name, with no
        // declaration.
        String fragment = OcrClientUtils.toXmlFragment(new DbRowDTO(), "row");

        assertEquals("<row/>", fragment);
    }
}
