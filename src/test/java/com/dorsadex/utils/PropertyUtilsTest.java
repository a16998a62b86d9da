/*
 * Checks which values PropertyUtils treats as defined, and that it reads a .properties file from
 * disk.
 */
package com.dorsadex.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertyUtilsTest {

    @Test
    void definedProperties() {
        assertTrue(PropertyUtils.isPropertyDefined("value"));
        // Null, empty, blank and the NOT_DEFINED marker each count as not defined, and
        // isPropertyNotDefined gives the opposite answer for each of them.
        for (String notDefined : new String[]{null, "", "  ", PropertyUtils.NOT_DEFINED}) {
            assertFalse(PropertyUtils.isPropertyDefined(notDefined));
            assertTrue(PropertyUtils.isPropertyNotDefined(notDefined));
        }
    }

    @Test
    void readsPropertiesFileAndFailsOnMissingOne(@TempDir Path dir) throws Exception {
        // The comment line is skipped and the spaces around '=' are trimmed by properties parsing,
        // so the file yields exactly two entries and "url" has no leading space.
        Path file = Files.writeString(dir.resolve("bot.properties"), "# bot\nurl = http://localhost/\nretries=3\n");

        Properties properties = PropertyUtils.readPropertiesFile(file.toFile());

        assertEquals(2, properties.size());
        assertEquals("http://localhost/", properties.getProperty("url"));
        assertEquals("3", properties.getProperty("retries"));
        // A missing file raises FileNotFoundException rather than returning empty Properties.
        assertThrows(FileNotFoundException.class, () -> PropertyUtils.readPropertiesFile(new File(dir.toFile(), "none")));
    }
}
