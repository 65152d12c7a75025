/*
 * Extracts questions from an input stream through a pipeline and answers queries by character
 * similarity. extract wraps the stream in a JsoupDocument, and the pipeline callback collects the
 * "qa" questions from that document tree. Those questions go to the callback and are also added to
 * a list that grows with every call. query normalizes the question and each stored expression with
 * the configuration's rules, scores them, and returns the best answers that pass the thresholds.
 */
package com.mellerex.kg.qa.extract;

import com.mellerex.framework.StandardProperty;
import com.mellerex.framework.pipeline.Pipeline;
import com.mellerex.kg.qa.extract.QaConfiguration.TextNormalization;
import com.mellerex.kg.qa.extract.html.JsoupDocument;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class QaManagerImpl implements QaManager {

	@StandardProperty(name="extraction pipeline",description="extraction pipeline",required=true)
	private Pipeline<JsoupDocument> pipeline;
	
	private QaConfiguration qaConfiguration = new QaConfiguration();
	
	private List<Question> questions = new ArrayList<>();
	
	@Override
	public void extract(InputStream in, Consumer<List<Question>> callback) throws IOException {
		JsoupDocument doc=new JsoupDocument(in);
		// The callback walks doc, the document given to the pipeline, as a Paragraph tree.
		pipeline.process(doc, d->{
			List<Question> qas=new ArrayList<>();
			getQuestions(doc,qas);
			questions.addAll(qas);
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
		List<QuestionAndAnswer> result = new ArrayList<>();
		String q = normalize(question);
		if(q.isEmpty()) return result;
		List<QuestionAndAnswer> answers = new ArrayList<>();
		for(Question item:questions) {
			// Each question contributes only its best-scoring expression; on a tie the earlier one
			// stays, and the result names the first expression as the question.
			QuestionAndAnswer best=null;
			for(String expression:item.getExpressions()) {
				double score = similarity(q, normalize(expression));
				if(best==null || score>best.getScore())
					best=new QuestionAndAnswer(item.getExpressions().get(0), expression, item.getAnswer(), score);
			}
			answers.add(best);
		}
		answers.sort(Comparator.comparingDouble(QuestionAndAnswer::getScore).reversed());
		for(QuestionAndAnswer answer:answers) {
			// Answers are sorted high to low, so the first one below its threshold ends the loop;
			// with minSimilarity 0.6, lastSimilarity 0.8 and scores 0.75, 0.7, the first is kept
			// and the second stops the loop.
			double minimum = result.isEmpty()?qaConfiguration.getMinSimilarity():qaConfiguration.getLastSimilarity();
			if(result.size()>=qaConfiguration.getResultSize() || answer.getScore()<minimum) break;
			result.add(answer);
		}
		return result;
	}

	/**
	 * 按配置规范文本，去掉停用词和空白
	 */
	private String normalize(String text) {
		// Regex rules run first, then stop words split on runs of whitespace or commas are removed
		// as literal substrings, then all whitespace; empty pieces from a leading separator are
		// skipped.
		for(TextNormalization n:qaConfiguration.getTextNormalizations())
			text=text.replaceAll(n.getPattern(), n.getReplacement());
		if(qaConfiguration.getStopwords()!=null) {
			for(String stopword:qaConfiguration.getStopwords().split("[\\s,]+"))
				if(!stopword.isEmpty()) text=text.replace(stopword, "");
		}
		return text.replaceAll("\\s+", "");
	}

	/**
	 * Dice系数：2×共有字符数÷两者长度之和
	 */
	private double similarity(String a, String b) {
		// Characters are counted as a multiset, so a repeated character matches only as often as
		// both strings contain it: "abcd" and "abce" share 3, giving 6/8 = 0.75, while "aa" and
		// "a" share 1, giving 2/3. query rejects an empty question, so the denominator is at least
		// 1.
		Map<Character, Integer> counts = new HashMap<>();
		for(char c:a.toCharArray()) counts.merge(c, 1, Integer::sum);
		int shared=0;
		for(char c:b.toCharArray()) {
			if(counts.getOrDefault(c, 0)>0) {
				counts.merge(c, -1, Integer::sum);
				shared++;
			}
		}
		return 2.0*shared/(a.length()+b.length());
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
