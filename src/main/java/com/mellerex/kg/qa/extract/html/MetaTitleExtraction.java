/*
 * Sets the document title from the content attribute of the first element that matches a
 * configurable selector, by default the og:title meta tag.
 */
package com.mellerex.kg.qa.extract.html;

import com.mellerex.framework.StandardComponent;
import com.mellerex.framework.StandardProperty;
import com.mellerex.framework.impl.PipelineNodeWorker;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 提取<meta property='og:title'标签识别标题
 *
 */
@StandardComponent("提取标题")
public class MetaTitleExtraction extends PipelineNodeWorker<JsoupDocument, ExtractionContext> {
    @StandardProperty(name = "meta title property", description = "meta title property", defaultValue = "meta[property='og:title']")
    private String metaTitleProperty;

    @Override
    public void go(JsoupDocument document, ExtractionContext context) {
        Elements metaTitles = document.getDocument().select(metaTitleProperty);
        // With no match the title is left as it was; a match without the attribute sets an empty
        // title, since jsoup's attr returns an empty string.
        if (metaTitles.size() > 0)
            document.setTitle(metaTitles.get(0).attr("content"));
    }
}
