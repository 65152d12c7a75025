/*
 * Parses HTML strings into JsoupDocument and runs each HTML extraction step on its own: the title
 * from the page and then from meta tags, markdown-style content extraction with the selector it
 * learns, and body text as a fallback.
 */
package com.mellerex.kg.qa.extract.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mellerex.framework.ComponentFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class HtmlExtractionTest {

    static JsoupDocument page(String html) throws IOException {
        return new JsoupDocument(new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Besides the two titles, the page has a site header outside the article div, and an article
     * with two headed sections, a list and a pre block.
     */
    static String article(String text) {
        return "<html><head><title>Page</title><meta property='og:title' content='Meta'></head><body>"
                + "<header><h1>Site</h1></header><div id='article'><h1>Install</h1><p>" + text + "</p>"
                + "<h2>Linux</h2><ul><li>apt</li><li>yum</li></ul><pre>make</pre></div></body></html>";
    }

    /**
     * Four sentences make the article long enough to be extracted; "Short." is not, on a fresh
     * extraction.
     */
    static final String LONG = "Run the installer and follow its steps. ".repeat(4).trim();

    @Test
    public void titleFromPageThenMeta() throws IOException {
        JsoupDocument document = page(article(LONG));
        ComponentFactory.create(PageTitleExtraction.class, Map.of()).process(document, new ExtractionContext());
        assertEquals("Page", document.getTitle());
        // Run after the page title, the meta title replaces it.
        ComponentFactory.create(MetaTitleExtraction.class, Map.of()).process(document, new ExtractionContext());
        assertEquals("Meta", document.getTitle());
    }

    @Test
    public void markdownContentAndLearntSelector() throws IOException {
        MarkdownContentExtraction extraction = ComponentFactory.create(MarkdownContentExtraction.class, Map.of());
        JsoupDocument shortPage = page(article("Short."));
        assertFalse(extraction.go(shortPage, new ExtractionContext()));
        // A rejected page keeps its children and texts null, not empty.
        assertNull(shortPage.getChildren());
        assertNull(shortPage.getTexts());

        JsoupDocument document = page(article(LONG));
        assertTrue(extraction.go(document, new ExtractionContext()));
        // Headings appear in double angle brackets, texts as bullets and nesting as tab depth; the
        // header's "Site" and the pre block's "make" are absent.
        assertEquals("<<Install>>\n\t• " + LONG + "\n\t<<Linux>>\n\t\t• apt\n\t\t• yum\n",
                document.getChildren().get(0).toString());
        assertEquals(1, document.getChildren().size());

        // The same instance is reused: after a long page succeeds it accepts the short page too,
        // so this kept state makes call order matter.
        extraction.go(page(article(LONG)), new ExtractionContext());
        shortPage = page(article("Short."));
        assertTrue(extraction.go(shortPage, new ExtractionContext()));
        assertEquals(List.of("Short."), shortPage.getChildren().get(0).getTexts());
    }

    @Test
    public void bodyTextOnlyWhenEmpty() throws IOException {
        BodyTextExtraction extraction = ComponentFactory.create(BodyTextExtraction.class, Map.of());
        JsoupDocument document = page("<body><div><p>One</p><p>Two <b>bold</b></p></div>Tail</body>");
        extraction.process(document, new ExtractionContext());
        // Inline markup is joined into its paragraph's text, and loose text after the div becomes
        // its own entry.
        assertEquals(List.of("One", "Two bold", "Tail"), document.getTexts());

        document = page("<body><p>One</p></body>");
        document.appendText("kept");
        extraction.process(document, new ExtractionContext());
        // A document that already has text keeps it untouched.
        assertEquals(List.of("kept"), document.getTexts());
    }
}
