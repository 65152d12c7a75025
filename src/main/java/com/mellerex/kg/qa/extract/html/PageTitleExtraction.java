/*
 * Sets the document title to the text of the page's <title> element as jsoup reports it, which is
 * empty when there is none.
 */
package com.mellerex.kg.qa.extract.html;

import com.mellerex.framework.StandardComponent;
import com.mellerex.framework.impl.PipelineNodeWorker;

/**
 * 提取网页标题
 *
 */
@StandardComponent("提取标题")
public class PageTitleExtraction extends PipelineNodeWorker<JsoupDocument, ExtractionContext> {
    @Override
    public void go(JsoupDocument document, ExtractionContext context) {
        document.setTitle(document.getDocument().title());
    }
}
