/*
 * Walks a Paragraph tree and gives each node with text a Question under "qa": its ancestor titles
 * and own title joined by spaces, answered by all its text, so node "B" under root "A" gets "A B".
 */
package com.mellerex.kg.qa.extract;

import com.mellerex.framework.StandardComponent;
import com.mellerex.framework.impl.PipelineNodeWorker;

@StandardComponent(value="从段落结构中提取QA")
public class QaExtractionFromCatalog extends PipelineNodeWorker<Paragraph, Object> {

	@Override
	protected void go(Paragraph t, Object context) {
		fetch("", t);
	}

	private void fetch(String prefix, Paragraph t) {
		String text = t.getAllText();
		if(text.length()>0) {
			String q = prefix+t.getTitle();
			t.addMetaList("qa", new Question(q, text));
		}
		if(t.getChildren()==null) return;
		t.getChildren().forEach(child->fetch(prefix+t.getTitle()+" ", child));
	}

}
