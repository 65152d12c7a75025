/*
 * Builds a tiny TensorFlow graph that adds two int32 placeholders, saves it to a temporary file
 * and loads it as the summarization model with the test BERT tokenizer. One test decodes a summary
 * directly. The other runs catalog extraction and then summary extraction on a small paragraph
 * tree, checking that long enough text gains its summary as an extra question expression, short
 * text does not, and the qa.summary.skip system property turns the step off.
 */
package com.mellerex.kg.qa.extract;

import static org.junit.Assert.assertEquals;

import com.mellerex.framework.ComponentFactory;
import com.mellerex.tensorflow.BertTokenizerTest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.tensorflow.DataType;
import org.tensorflow.Graph;
import org.tensorflow.Output;

/**
 * Needs TensorFlow's native library (x86_64 only): skipped where it does not load.
 */
public class SummarizationTest {

    static final String TEXT = "中国 hello UnAffable cafe!";

    /**
     * Built once in createModel and shared by both tests.
     */
    static AbstractiveSummarizationModel model;

    /** A graph whose output is input ids + segment ids, that is the paragraph's own tokens. */
    @BeforeClass
    public static void createModel() throws IOException {
        File file = File.createTempFile("graph", ".pb");
        file.deleteOnExit();
        try (Graph graph = new Graph()) {
            Output<Object> ids = graph.opBuilder("Placeholder", "Placeholder").setAttr("dtype", DataType.INT32).build().output(0);
            Output<Object> segments = graph.opBuilder("Placeholder", "Placeholder_1").setAttr("dtype", DataType.INT32).build().output(0);
            graph.opBuilder("Add", "strided_slice_5").addInput(ids).addInput(segments).build();
            Files.write(file.toPath(), graph.toGraphDef());
        } catch (LinkageError e) {
            Assume.assumeNoException("TensorFlow's native library does not load here", e);
        }
        model = ComponentFactory.create(AbstractiveSummarizationModel.class, Map.of(
                "文字序列识别模型", file.getPath(), "输出模型结构", "true", "tokenizer of chinese BERT", BertTokenizerTest.tokenizer()));
    }

    @Test
    public void summary() {
        // The summary reads the tokens back lowercased, with no space after the Chinese characters
        // and without the special tokens.
        assertEquals("中国hello unaffable cafe!", model.getSummary(TEXT));
    }

    @Test
    public void summaryAsExpressionOfQuestion() throws IOException {
        Paragraph paragraph = new Paragraph().setTitle("Guide");
        paragraph.appendText(TEXT);
        Paragraph child = new Paragraph().setTitle("Short");
        child.appendText("too short");
        paragraph.addChild(child);
        ComponentFactory.create(QaExtractionFromCatalog.class, Map.of()).process(paragraph, null);
        ComponentFactory.create(QaExtractionFromSummary.class, Map.of("summarization model", model)).process(paragraph, null);
        // The parent question keeps its title as the first expression and gains the summary as the
        // second.
        assertEquals(List.of("Guide", "中国hello unaffable cafe!"), ((List<Question>) paragraph.getMeta("qa")).get(0).getExpressions());
        assertEquals("[Question[Guide Short]=too short\n]", child.getMeta("qa").toString());

        System.setProperty("qa.summary.skip", "true");
        try {
            child.appendText("now long enough to be summarized");
            ComponentFactory.create(QaExtractionFromSummary.class, Map.of("summarization model", model)).process(child, null);
            // With the skip property set, the now longer child still has only its catalog
            // question.
            assertEquals("[Question[Guide Short]=too short\n]", child.getMeta("qa").toString());
        } finally {
            // The property is JVM-wide, so it is cleared even when the assertion fails.
            System.clearProperty("qa.summary.skip");
        }
    }
}
