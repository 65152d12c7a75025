/*
 * Runs the command-line entry point on a temporary copy of the shared test page, feeding one query
 * through standard input and capturing standard output, then checks that the printed text holds an
 * extracted question and a scored answer line.
 */
package com.mellerex.kg.qa.extract;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class QaExtractionMainTest {
    @Test
    public void extractThenAnswer() throws Exception {
        File file = File.createTempFile("page", ".html");
        file.deleteOnExit();
        Files.writeString(file.toPath(), QaManagerImplTest.PAGE);
        // The originals are saved so the finally block restores them even if main throws.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream("Install guide\n".getBytes(StandardCharsets.UTF_8)));
            System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
            QaExtractionMain.main(new String[] {file.getPath()});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String output = buffer.toString(StandardCharsets.UTF_8);
        assertTrue(output, output.contains("Question[Guide Install Update]="));
        // An answer line is the score to three decimals, then the question and the answer,
        // separated by tabs.
        assertTrue(output, output.contains(String.format("%.3f\tGuide Install\tDownload the package", 22 / 24.0)));
    }
}
