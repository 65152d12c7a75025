package com.mellerex.kg.qa.extract;

import com.mellerex.framework.StandardProperty;
import com.mellerex.framework.pipeline.Pipeline;
import com.mellerex.kg.qa.extract.html.JsoupDocument;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class QaManagerImpl implements QaManager {

	@StandardProperty(name="extraction pipeline",description="extraction pipeline",required=true)
	private Pipeline<JsoupDocument> pipeline;
	
	private QaConfiguration qaConfiguration;
	
	@Override
	public void extract(InputStream in, Consumer<List<Question>> callback) throws IOException {
		JsoupDocument doc=new JsoupDocument(in);
		pipeline.process(doc, d->{
			List<Question> qas=new ArrayList<>();
			getQuestions(doc,qas);
			callback.accept(qas);
		});
		
		
	}

	private void getQuestions(Paragraph p, List<Question> qas) {
		List<Question> qa = (List<Question>)p.getMeta("qa");
		if(qa!=null) {
			qas.addAll(qa);
		}
		if(p.getChildren()!=null)
			p.getChildren().forEach(c->getQuestions(c,qas));
	}

	@Override
	public List<QuestionAndAnswer> query(String question) {
		throw new UnsupportedOperationException("QaManagerImpl.query not implemented.");
	}

	@Override
	public QaConfiguration getConfiguration() {
		return qaConfiguration;
	}

	@Override
	public void setConfiguration(QaConfiguration conf) {
		this.qaConfiguration=conf;
	}

}
