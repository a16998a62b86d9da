package com.dorsadex.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for working with properties.
 *
 * @see java.util.Properties
 */
public final class PropertyUtils {

    public static final String NOT_DEFINED = "NOT_DEFINED";


    /**
     * Metod checks whether property is defined.
     *
     * @param property property value
     * @return <code>false</code> if property value is <code>null</code>,
     *          empty or equal to {@link PropertyUtils#NOT_DEFINED}; otherwise <code>true</code>
     */
    public static boolean isPropertyDefined(final String property) {
        // Blank includes whitespace-only values, so "  " is not defined. The match is
        // case-sensitive, so "not_defined" counts as defined.
        return StringUtils.isNotBlank(property) && !NOT_DEFINED.equals(property);
    }


    /**
     * Metod checks whether property is not defined.
     *
     * @param property property value
     * @return <code>true</code> if property value is <code>null</code>,
     *          empty or equal to {@link PropertyUtils#NOT_DEFINED}; otherwise <code>false</code>
     */
    public static boolean isPropertyNotDefined(final String property) {
        return !isPropertyDefined(property);
    }

    /**
     * Method to parse property file and returns an object contained its key/value pairs as strings.
     *
     * @param inputFile input file to read.
     * @return an object that contains properties from input file.
     * @throws IOException in case of any problems with input/output.
     */
    public static Properties readPropertiesFile(final File inputFile) throws IOException {
        // An empty file yields an empty Properties. A missing file throws FileNotFoundException
        // from the stream constructor.
        final Properties prop = new Properties();

        // try-with-resources closes the stream even when load fails. load reads the stream as ISO
        // 8859-1.
        try (InputStream input = new FileInputStream(inputFile)) {

            // load a properties file
            prop.load(input);

        }

        return prop;
    }
}
