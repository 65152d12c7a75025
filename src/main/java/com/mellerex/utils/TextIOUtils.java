/*
 * Reads UTF-8 text line by line, from a stream or a classpath resource, and passes each line to a
 * predicate that can stop reading early.
 */
package com.mellerex.utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

/**
 * 逐行读取UTF-8文本
 */
public class TextIOUtils {
    /**
     * 逐行处理文本，直到处理函数返回false
     */
    public static void processText(InputStream in, Predicate<String> processor) throws IOException {
        // The stream is not closed here; the caller owns it.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null)
            if (!processor.test(line))
                break;
    }

    public static void processResource(String name, Predicate<String> processor) throws IOException {
        // getResourceAsStream returns null for a missing resource, so that case becomes a
        // FileNotFoundException; try-with-resources closes the stream afterwards.
        try (InputStream in = TextIOUtils.class.getResourceAsStream(name)) {
            if (in == null)
                throw new FileNotFoundException("resource not found: " + name);
            processText(in, processor);
        }
    }
}
