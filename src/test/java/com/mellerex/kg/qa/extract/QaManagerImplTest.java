/*
 * Wires a real extraction pipeline into QaManagerImpl, then checks the questions taken from a
 * two-section page and how query ranks, scores and cuts answers. The configuration is read back
 * from the manager and changed in place, and each change holds for every later query on that
 * manager, so the order of settings within a test matters.
 */
package com.mellerex.kg.qa.extract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellerex.framework.ComponentFactory;
import com.mellerex.framework.impl.PipelineImpl;
import com.mellerex.kg.qa.extract.QaConfiguration.TextNormalization;
import com.mellerex.kg.qa.extract.html.BodyTextExtraction;
import com.mellerex.kg.qa.extract.html.ExtractionContext;
import com.mellerex.kg.qa.extract.html.JsoupDocument;
import com.mellerex.kg.qa.extract.html.MarkdownContentExtraction;
import com.mellerex.kg.qa.extract.html.MetaTitleExtraction;
import com.mellerex.kg.qa.extract.html.PageTitleExtraction;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class QaManagerImplTest {

    /**
     * Shared with QaExtractionMainTest: a page title plus two headed sections, which yields two
     * questions.
     */
    static final String PAGE = "<html><head><title>Guide</title></head><body><div class='post'>"
            + "<h1>Install</h1><p>Download the package from the site and run the installer as an administrator.</p>"
            + "<h2>Update</h2><p>Open the settings page and press the update button to get the newest version.</p>"
            + "</div></body></html>";

    static QaManager manager() throws IOException {
        PipelineImpl<JsoupDocument, ExtractionContext> pipeline = new PipelineImpl<>(ExtractionContext::new, List.of(
                ComponentFactory.create(PageTitleExtraction.class, Map.of()),
                ComponentFactory.create(MetaTitleExtraction.class, Map.of()),
                ComponentFactory.create(MarkdownContentExtraction.class, Map.of()),
                ComponentFactory.create(BodyTextExtraction.class, Map.of()),
                ComponentFactory.create(QaExtractionFromCatalog.class, Map.of())));
        // The pipeline goes in under the "extraction pipeline" key, the property
        // ComponentFactoryTest shows is required.
        return ComponentFactory.create(QaManagerImpl.class, Map.of("extraction pipeline", pipeline));
    }

    @Test
    public void extractFile() throws IOException {
        File file = File.createTempFile("page", ".html");
        file.deleteOnExit();
        Files.writeString(file.toPath(), PAGE);
        List<Question> found = new ArrayList<>();
        // extract hands the found questions to the consumer; each question joins the page title
        // with its section heading.
        manager().extract(file, found::addAll);
        assertEquals("[Question[Guide Install]=Download the package from the site and run the installer as an administrator.\n, "
                + "Question[Guide Install Update]=Open the settings page and press the update button to get the newest version.\n]",
                found.toString());
    }

    static QaManager extracted() throws IOException {
        QaManager manager = manager();
        // A no-op consumer is enough, since the later queries show the manager keeps what it
        // extracted.
        manager.extract(new ByteArrayInputStream(PAGE.getBytes(StandardCharsets.UTF_8)), questions -> {});
        // A result size of 5 leaves room for both questions.
        manager.getConfiguration().setResultSize(5);
        return manager;
    }

    @Test
    public void queryBestFirst() throws IOException {
        QaManager manager = extracted();
        List<QuestionAndAnswer> answers = manager.query("Install guide");
        assertEquals(2, answers.size());
        assertEquals("Guide Install", answers.get(0).getQuestion());
        assertTrue(answers.get(0).getAnswer().startsWith("Download the package"));
        // The better match comes first; the exact fractions are compared with a small tolerance.
        assertEquals(22 / 24.0, answers.get(0).getScore(), 1e-9);
        assertEquals(22 / 30.0, answers.get(1).getScore(), 1e-9);

        assertTrue(manager.query("how to setup Guide").get(0).getScore() < 0.9);
        // Making "how" and "to" stopwords and mapping any case of "setup" to "Install" turns the
        // query into the best question's own words, which then scores 1.0.
        manager.getConfiguration().setStopwords("how, to").getTextNormalizations().add(new TextNormalization("(?i)setup", "Install"));
        assertEquals(1.0, manager.query("how to setup Guide").get(0).getScore(), 1e-9);
    }

    @Test
    public void queryCutByConfiguration() throws IOException {
        QaManager manager = extracted();
        manager.getConfiguration().setResultSize(1);
        assertEquals(1, manager.query("Install guide").size());
        // With last similarity 0.8 only the first answer stays: it scores about 0.917 and the
        // second about 0.733.
        manager.getConfiguration().setResultSize(5).setLastSimilarity(0.8);
        assertEquals(1, manager.query("Install guide").size());
        // A minimum of 0.95 is above both scores, so nothing is returned.
        manager.getConfiguration().setMinSimilarity(0.95);
        assertEquals(0, manager.query("Install guide").size());
        manager.getConfiguration().setMinSimilarity(0).setLastSimilarity(0);
        // A blank query gives no answers even with both cutoffs at zero.
        assertEquals(0, manager.query(" ").size());
    }
}
