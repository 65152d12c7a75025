/*
 * Command-line entry that builds an HTML question-and-answer extraction pipeline from components,
 * extracts each file named in the arguments, then answers each line read from standard input. Five
 * extraction nodes always run in a fixed order. When the qa.model system property is set, a
 * tokenizer and a summarization model are created and a summary-based extraction node is appended
 * last. The pipeline goes to a QaManagerImpl, whose configuration is set to result size 3 and two
 * similarity thresholds before use.
 */
package com.mellerex.kg.qa.extract;

import com.mellerex.framework.ComponentFactory;
import com.mellerex.framework.impl.PipelineImpl;
import com.mellerex.framework.pipeline.PipelineNode;
import com.mellerex.kg.qa.extract.html.BodyTextExtraction;
import com.mellerex.kg.qa.extract.html.ExtractionContext;
import com.mellerex.kg.qa.extract.html.JsoupDocument;
import com.mellerex.kg.qa.extract.html.MarkdownContentExtraction;
import com.mellerex.kg.qa.extract.html.MetaTitleExtraction;
import com.mellerex.kg.qa.extract.html.PageTitleExtraction;
import com.mellerex.tensorflow.BertTokenizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 启动：创建各组件组成提取流水线，提取参数中的Html文件，然后回答标准输入中的每行问题
 * <p>系统属性qa.model指定冻结的TensorFlow模型时，也从段落摘要中提取QA，词表由qa.vocab指定
 */
public class QaExtractionMain {

	public static void main(String[] args) throws IOException {
		// Copied into an ArrayList because List.of is immutable and the summary node may be
		// appended below.
		List<PipelineNode<? super JsoupDocument, ? super ExtractionContext>> nodes = new ArrayList<>(List.<PipelineNode<? super JsoupDocument, ? super ExtractionContext>>of(
				ComponentFactory.create(PageTitleExtraction.class, Map.of()),
				ComponentFactory.create(MetaTitleExtraction.class, Map.of()),
				ComponentFactory.create(MarkdownContentExtraction.class, Map.of()),
				ComponentFactory.create(BodyTextExtraction.class, Map.of()),
				ComponentFactory.create(QaExtractionFromCatalog.class, Map.of())));
		String model = System.getProperty("qa.model");
		if(model!=null) {
			String vocab = System.getProperty("qa.vocab");
			// Without qa.vocab the tokenizer is created with an empty property map.
			BertTokenizer tokenizer = ComponentFactory.create(BertTokenizer.class,
					vocab==null?Map.of():Map.of("text of vocabulary", vocab));
			AbstractiveSummarizationModel summarization = ComponentFactory.create(AbstractiveSummarizationModel.class,
					Map.of("文字序列识别模型", model, "tokenizer of chinese BERT", tokenizer));
			nodes.add(ComponentFactory.create(QaExtractionFromSummary.class, Map.of("summarization model", summarization)));
		}
		// PipelineImpl creates a new ExtractionContext for every document.
		QaManager manager = ComponentFactory.create(QaManagerImpl.class,
				Map.of("extraction pipeline", new PipelineImpl<>(ExtractionContext::new, nodes)));
		manager.getConfiguration().setResultSize(3).setMinSimilarity(0.3).setLastSimilarity(0.4);

		// The callback prints each file's extracted questions one per line.
		for(String file:args)
			manager.extract(new File(file), questions->questions.forEach(System.out::println));

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		// Reads until end of input; each line is one query.
		while((line=in.readLine())!=null) {
			// Prints the score with three decimals, then the question and the answer, separated by
			// tabs; the answer is trimmed and its newlines become spaces, so each result stays on
			// one line.
			for(QuestionAndAnswer qa:manager.query(line))
				System.out.printf("%.3f\t%s\t%s%n", qa.getScore(), qa.getQuestion(), qa.getAnswer().trim().replace('\n', ' '));
		}
	}
}
