/*
 * Builds a three-level paragraph tree by hand and runs catalog extraction on its root, checking
 * which paragraphs get a "qa" meta list and what its questions hold.
 */
package com.mellerex.kg.qa.extract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mellerex.framework.ComponentFactory;

import java.io.IOException;
import java.util.Map;

import org.junit.Test;

public class QaExtractionFromCatalogTest {
    @Test
    public void questionsWithTitlePrefixes() throws IOException {
        Paragraph guide = new Paragraph().setTitle("Guide");
        Paragraph install = new Paragraph().setTitle("Install");
        Paragraph linux = new Paragraph().setTitle("Linux");
        guide.addChild(install);
        install.addChild(linux);
        install.appendText("Run it.");
        linux.appendText("Use apt.");
        linux.appendText("Or yum.");
        ComponentFactory.create(QaExtractionFromCatalog.class, Map.of()).process(guide, null);
        // Processing only the root still reaches the nested paragraphs, but the root has no text
        // of its own, so it gets no question.
        assertNull(guide.getMeta("qa"));
        assertEquals("[Question[Guide Install]=Run it.\n]", install.getMeta("qa").toString());
        // A question joins the titles from the root down with spaces, and its answer is the
        // paragraph's texts, each ending in a newline.
        assertEquals("[Question[Guide Install Linux]=Use apt.\nOr yum.\n]", linux.getMeta("qa").toString());
    }
}
