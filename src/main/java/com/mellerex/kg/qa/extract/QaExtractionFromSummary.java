/*
 * For each node of a Paragraph tree whose text reaches lengthMinimum characters, asks the model
 * for a summary and uses it as a question for that text. If a question under "qa" already has
 * exactly that text as its answer, the summary becomes another expression of it; otherwise a new
 * Question is attached. Setting the system property qa.summary.skip to "true" turns on skip when
 * the component is enabled.
 */
package com.mellerex.kg.qa.extract;

import com.mellerex.framework.OnEnable;
import com.mellerex.framework.StandardComponent;
import com.mellerex.framework.StandardProperty;
import com.mellerex.framework.impl.PipelineNodeWorker;

import java.util.List;

@StandardComponent(value="从段落摘要中提取QA")
public class QaExtractionFromSummary extends PipelineNodeWorker<Paragraph, Object> {
	
	private static final String QA_SUMMARY_SKIP = "qa.summary.skip";
	@StandardProperty(name="summarization model",description="summarization model",required=true)
	private AbstractiveSummarizationModel model;
	
	@StandardProperty(name="length minimum",description="length minimum",defaultValue="20")
	private int lengthMinimum;
	
	@StandardProperty(name="skip",description="skip",defaultValue="false")
	private boolean skip;
	
	public boolean isSkip() {
		return skip;
	}

	public void setSkip(boolean skip) {
		this.skip = skip;
	}

	@OnEnable
	private void onEnable() {
		String s = System.getProperty(QA_SUMMARY_SKIP);
		if("true".equals(s)) {
			System.out.println("qa extract from summary will skip by system property: "+QA_SUMMARY_SKIP);
			this.skip=true;
		}
	}

	@Override
	protected void go(Paragraph t, Object context) {
		// Returning here also skips the recursion, so no node of the tree is processed.
		if(skip)return;
		if(t.getTexts()!=null) {
			String text = t.getAllText();
			// An empty text list gives "", which is below the default minimum of 20.
			if(text.length()>=lengthMinimum) {
				String q = model.getSummary(text);
				List<Question> qas = (List<Question>) t.getMeta("qa");
				Question found=null;
				if(qas!=null) {
					for(Question q0:qas) {
						// The catalog extractor builds its answers with the same getAllText, so
						// running it first lets the summary join its question.
						if(q0.getAnswer().equals(text)) {
							found=q0;
							break;
						}
					}
				}
				if(found!=null) {
					found.addExpression(q);
				}else {
					t.addMetaList("qa", new Question(q, text));
				}
			}
		}
		if(t.getChildren()==null) return;
		t.getChildren().forEach(child->go(child, context));
	}
}
