/*
 * Static helpers for building request payloads. They URL-encode query values as UTF-8, wrap byte
 * arrays as named Spring resources for multipart bodies, and copy plain maps into Spring
 * multi-value maps. They also marshal JAXB objects to XML documents or fragments. Both XML methods
 * use makeMarshaller, which builds a new JAXB context from the object's runtime class on every
 * call and sets UTF-8 output.
 */
package com.zallero.crowdcontrol.webharvest.plugin.ocr.impl;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.dorsadex.utils.test.ContractUtils;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;

import javax.xml.namespace.QName;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.util.LinkedMultiValueMap;

public class OcrClientUtils {

    private OcrClientUtils() {
    }


    /**
     * Uses form-style encoding, so a space becomes '+' and reserved characters are
     * percent-escaped: "a b&c" yields "a+b%26c".
     */
    static String encode(String queryParam) {
        try {
            return URLEncoder.encode(queryParam, StandardCharsets.UTF_8.toString());
        } catch (UnsupportedEncodingException e) {
            //Shouldn't happen because UTF-8 is always supported
            throw new IllegalStateException(e);
        }
    }

    /**
     * A plain ByteArrayResource reports no filename, and overriding getFilename gives multipart
     * writers a file name for the part. equals also compares file names, and hashCode mixes the
     * name in, which keeps the two consistent.
     */
    static ByteArrayResource makeByteArrayResource(byte[] content, String fileName) {
        return new ByteArrayResource(content) {
            @Override
            public String getFilename() {
                return fileName;
            }

            @Override
            public boolean equals(Object other) {
                // The cast runs only after super.equals returns true, and that holds only for
                // another ByteArrayResource.
                return super.equals(other) && Objects.equals(getFilename(), ((ByteArrayResource) other).getFilename());
            }

            @Override
            public int hashCode() {
                return Objects.hash(super.hashCode(), getFilename());
            }
        };
    }

    static ByteArrayResource makeByteArrayResource(String content, String fileName) {
        return makeByteArrayResource(getBytes(content), fileName);
    }

    public static byte[] getBytes(String content) {
        return content.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Each key ends up with a one-element list holding its value.
     */
    public static LinkedMultiValueMap<String, String> toMultiValueMap(Map<String, String> keyValue) {
        LinkedMultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        putAll(map, keyValue);
        return map;
    }

    /**
     * The argument order here is source first and destination second, the reverse of the generic
     * overload. Each byte array becomes a resource named after its key plus ".bin", so key "scan"
     * gives the file name "scan.bin". add appends, so values already stored under the same key are
     * kept.
     */
    public static void putAll(Map<String, byte[]> keyBytes, LinkedMultiValueMap<String, Object> keyFile) {
        for (Map.Entry<String, byte[]> nameAndBytes : keyBytes.entrySet()) {
            keyFile.add(nameAndBytes.getKey(),
                    makeByteArrayResource(nameAndBytes.getValue(), nameAndBytes.getKey() + ".bin"));
        }
    }

    public static <K, V> void putAll(LinkedMultiValueMap<K, V> destination, Map<K, ? extends V> source) {
        for (Map.Entry<K, ? extends V> entry : source.entrySet()) {
            destination.add(entry.getKey(), entry.getValue());
        }
    }

    /**
     * The function receives both the key and the value, so the value that gets added can depend on
     * the key.
     */
    public static <K, V, X extends V> void putMapped(LinkedMultiValueMap<K, V> destination, Map<K, X> source,
                                                     BiFunction<K, X, V> function) {
        for (Map.Entry<K, X> entry : source.entrySet()) {
            destination.add(entry.getKey(), function.apply(entry.getKey(), entry.getValue()));
        }
    }

    /**
     * transform only gives a lazy view; copyOf runs the mapper once per element right away. It
     * throws NullPointerException if the mapper returns null, because ImmutableList rejects nulls.
     */
    public static <I, O> ImmutableList<O> mapToImmutableList(Collection<I> input, Function<I, O> mapper) {
        return ImmutableList.copyOf(Iterables.transform(input, mapper));
    }

    /**
     * Produces an indented XML document for the object's runtime class and rethrows any JAXB
     * failure unchecked.
     */
    public static String toXml(Object objectRef) {
        ContractUtils.assertArgument(objectRef != null, "object reference to convert to XML should not be null");
        try {
            Marshaller marshaller = makeMarshaller(objectRef);
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            StringWriter sw = new StringWriter();
            marshaller.marshal(objectRef, sw);

            return sw.toString();
        } catch (JAXBException e) {
            throw new RuntimeException("Failed converting to XML", e);
        }
    }

    /**
     * Wraps the object in a JAXBElement named by the name argument, so its class does not need to
     * be a root element, and marshals it as a fragment with no XML declaration. For example, the
     * name "page" yields <page>...</page>.
     */
    public static <T> String toXmlFragment(T object, String name) {
        try {
            Marshaller marshaller = makeMarshaller(object);
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            StringWriter sw = new StringWriter();
            JAXBElement<T> jaxbElement = new JAXBElement<>(QName.valueOf(name), (Class<T>) object.getClass(), object);
            marshaller.marshal(jaxbElement, sw);
            return sw.toString();
        } catch (JAXBException e) {
            throw new RuntimeException("Failed converting to XML", e);
        }
    }

    private static Marshaller makeMarshaller(Object objectRef) throws JAXBException {
        Marshaller marshaller = JAXBContext.newInstance(objectRef.getClass()).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.toString());
        return marshaller;
    }
}
