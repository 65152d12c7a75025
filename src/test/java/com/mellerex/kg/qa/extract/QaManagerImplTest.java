package com.mellerex.kg.qa.extract;

import static org.junit.Assert.assertEquals;

import com.mellerex.framework.ComponentFactory;
import com.mellerex.framework.impl.PipelineImpl;
import com.mellerex.kg.qa.extract.html.BodyTextExtraction;
import com.mellerex.kg.qa.extract.html.ExtractionContext;
import com.mellerex.kg.qa.extract.html.JsoupDocument;
import com.mellerex.kg.qa.extract.html.MarkdownContentExtraction;
import com.mellerex.kg.qa.extract.html.MetaTitleExtraction;
import com.mellerex.kg.qa.extract.html.PageTitleExtraction;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class QaManagerImplTest {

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
        return ComponentFactory.create(QaManagerImpl.class, Map.of("extraction pipeline", pipeline));
    }

    @Test
    public void extractFile() throws IOException {
        File file = File.createTempFile("page", ".html");
        file.deleteOnExit();
        Files.writeString(file.toPath(), PAGE);
        List<Question> found = new ArrayList<>();
        manager().extract(file, found::addAll);
        assertEquals("[Question[Guide Install]=Download the package from the site and run the installer as an administrator.\n, "
                + "Question[Guide Install Update]=Open the settings page and press the update button to get the newest version.\n]",
                found.toString());
    }
}
