package com.mellerex.kg.qa.extract;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.function.Consumer;

/**
 * This builds a question library from documents and answers queries against it.
 */
public interface QaManager {
	
	/**
	 * 提取QA库
	 * @param file
	 * @param callback
	 * @throws IOException
	 */
	default void extract(File file, Consumer<List<Question>> callback) throws IOException {
		// The file stream is closed once extract returns or throws.
		try(InputStream in=new FileInputStream(file)){
			extract(in,callback);	
		}
	}
	
	/**
	 * 提取QA库
	 * @param in
	 * @param callback
	 * @throws IOException
	 */
	void extract(InputStream in, Consumer<List<Question>> callback) throws IOException;
	
	/**
	 * 根据问题获取答案列表
	 * @param question
	 */
	List<QuestionAndAnswer> query(String question);
	
	/**
	 * 获取检索配置
	 */
	QaConfiguration getConfiguration();

	void setConfiguration(QaConfiguration conf);

}
