/*
 * Turns a paragraph into a short text using a TensorFlow graph and a BERT tokenizer. onEnable must
 * run first: it builds model from the stream handed over by modelData and, if printGraph is set,
 * prints each graph operation with its output types and shapes. getSummary normalizes and
 * truncates the paragraph, and processOne tokenizes it and runs the graph with the token-id and
 * segment-id feeds. The integer ids that come back are mapped to words and joined into the result.
 */
package com.mellerex.kg.qa.extract;

import com.mellerex.framework.OnEnable;
import com.mellerex.framework.StandardComponent;
import com.mellerex.framework.StandardProperty;
import com.mellerex.tensorflow.BertTokenizer;
import com.mellerex.tensorflow.TensorFlowInferenceInterface;
import com.mellerex.utils.CallbackException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.Iterator;
import java.util.function.Consumer;

import org.tensorflow.DataType;
import org.tensorflow.Graph;
import org.tensorflow.Operation;
import org.tensorflow.Output;
import org.tensorflow.Tensor;

@StandardComponent(value="基于BERT提取摘要")
public class AbstractiveSummarizationModel{
	/**
	 * Names of graph operations: the output fetched after a run, and the two placeholders that
	 * receive token ids and segment ids.
	 */
	@StandardProperty(name="finalOutputLayer",description="finalOutputLayer",defaultValue="strided_slice_5")
	private String finalOutputLayer;

	@StandardProperty(name="inputIdLayer",description="inputIdLayer",defaultValue="Placeholder")
	private String inputIdLayer;
	@StandardProperty(name="segmentIdLayer",description="segmentIdLayer",defaultValue="Placeholder_1")
	private String segmentIdLayer;
	@StandardProperty(name="文字序列识别模型",description="文字序列识别模型",required=true)
	private Consumer<Consumer<InputStream>> modelData;
	@StandardProperty(name="tokenizer of chinese BERT",description="tokenizer of chinese BERT",required=true)
	private BertTokenizer tokenizer;
	
	@StandardProperty(name="输出模型结构",description="输出模型结构",defaultValue="false")
	private boolean printGraph;
	
	private TensorFlowInferenceInterface model;
	private float[] buffer;

	@OnEnable
	private void onEnable() throws IOException {
		try {
			// The stream is only available inside the callback, so the model is built there;
			// checked failures are wrapped in CallbackException so they can leave the lambda, and
			// are unwrapped as IOException below.
			modelData.accept(m -> {
				try {
					model=new TensorFlowInferenceInterface(m);
				} catch (Exception e1) {
					throw new CallbackException(e1);
				}
			});
		} catch(CallbackException e) {
			throw e.getInnerException(IOException.class);
		}
		if(printGraph) {
			Graph graph = model.getGraph();
			// The anonymous Iterable only adapts graph.operations() so a for-each loop can walk
			// it.
			for(Operation op:new Iterable<Operation>(){

				@Override
				public Iterator<Operation> iterator() {
					return graph.operations();
				}}) {
				System.out.println("# "+op.name()+" of type: "+op.type());
				for(int i=0;i<op.numOutputs();i++) {
					Output<Object> output = op.output(i);
					DataType dataType=null;
					// If the data type can't be read, dataType stays null and the line prints
					// "null" before the shape.
					try {
						dataType = output.dataType();
					}catch(Exception e) {}
					System.out.println(dataType+": "+output.shape().toString());
				}
			}
		}
	}

	/**
	 * 获取摘要
	 */
	public String getSummary(String paragraph) {
		paragraph= tokenizer.normalize(paragraph);
		// Truncation counts characters of the normalized text, before tokenization; with a
		// sequence length of 128, a 300-character paragraph keeps its first 128 characters.
		if(paragraph.length()>tokenizer.getSequeceLength())
			paragraph=paragraph.substring(0, tokenizer.getSequeceLength());
		Tensor<?> tensor = processOne(paragraph);
		// The output is read as int ids, and its element count, taken from the shape, sizes the
		// array.
		final int length = TensorFlowInferenceInterface.length(tensor.shape());
		final int[] ids=new int[length];
		tensor.writeTo(IntBuffer.wrap(ids));
		int SEP = tokenizer.getId("[SEP]");
		StringBuilder sb=new StringBuilder();
		// Reading stops at the first [SEP] id, and ids numbered below the [SEP] id are dropped;
		// pieces starting with "##" are glued to the previous word without a space.
		for(final int n:ids) {
			if(n==SEP) break;
			if(n>=SEP) {
				String word = tokenizer.getWord(n);
				if(word.startsWith("##"))
					sb.append(word.substring(2));
				else {
					if(shouldInsertSpace(sb,word))
						sb.append(' ');
					sb.append(word);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * True only when the builder's last character and the word's last character are both an upper-
	 * or lower-case letter or a decimal digit; "abc" then "def" gives "abc def", while Chinese
	 * characters are OTHER_LETTER, so "中" then "文" gives "中文".
	 */
	private boolean shouldInsertSpace(StringBuilder sb, String word) {
		if(sb.length()==0 || word.length()==0) return false;
		int type = Character.getType(sb.charAt(sb.length()-1));
		if(type!=Character.LOWERCASE_LETTER && 
				type!=Character.UPPERCASE_LETTER && 
				type!=Character.DECIMAL_DIGIT_NUMBER)
			return false;
		type = Character.getType(word.charAt(word.length()-1));
		if(type!=Character.LOWERCASE_LETTER && 
				type!=Character.UPPERCASE_LETTER && 
				type!=Character.DECIMAL_DIGIT_NUMBER)
			return false;
		return true;
	}

	/**
	 * 处理一个段落
	 */
	private Tensor<?> processOne(String paragraph) {
		// process fills the tokenizer's buffers, so it must come before getLength and the buffer
		// reads below.
		tokenizer.process(paragraph);
		final int length = tokenizer.getLength();
		// Both feeds are shaped [1, length], a batch of one, and use only the first length entries
		// of the tokenizer buffers.
		model.addFeed(inputIdLayer, Tensor.create(new long[] { 1, length }, IntBuffer.wrap(tokenizer.getInputIdBuffer(),0,length)))
			 .addFeed(segmentIdLayer, Tensor.create(new long[] { 1, length }, IntBuffer.wrap(tokenizer.getSegmentIdBuffer(),0,length)))
			 .run(new String[] {finalOutputLayer});
		return model.getTensor(finalOutputLayer);
	}

	/**
	 * Grows the buffer only when it is too small and reuses it otherwise, so it may be longer than
	 * asked and keep old values; getBuffer(10) then getBuffer(5) return the same 10-element array.
	 */
	public float[] getBuffer(int length) {
		if(buffer==null || buffer.length<length) 
			buffer=new float[length];
		return buffer;
	}

}
