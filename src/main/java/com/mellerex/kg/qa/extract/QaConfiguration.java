/*
 * Holds the settings QaManagerImpl.query reads: text normalization rules, stop words, two
 * similarity thresholds and the maximum number of answers. Setters return this so calls can be
 * chained. Unset numbers stay 0, and a result size of 0 yields no answers.
 */
package com.mellerex.kg.qa.extract;

import java.util.ArrayList;
import java.util.List;

public class QaConfiguration{
	
	/**
	 * All stop words in one string; query splits it on whitespace and commas.
	 */
	private String stopwords;
	/**
	 * Score the first answer must reach; lastSimilarity applies to every later answer.
	 */
	private double minSimilarity;
	private double lastSimilarity;
	private int resultSize;
	private List<TextNormalization> textNormalizations;
	
	/**
	 * Creates the list on first read, so it never returns null, even after
	 * setTextNormalizations(null), and callers can add rules to it directly.
	 */
	public List<TextNormalization> getTextNormalizations() {
		if(textNormalizations==null) this.textNormalizations=new ArrayList<>();
		return textNormalizations;
	}

	public QaConfiguration setTextNormalizations(List<TextNormalization> textNormalizations) {
		this.textNormalizations = textNormalizations;
		return this;
	}

 	public QaConfiguration setResultSize(int resultSize) {
		this.resultSize=resultSize;
		return this;
	}

	public String getStopwords() {
		return stopwords;
	}

	protected QaConfiguration() {}
	
	public QaConfiguration setStopwords(String stopwords) {
		this.stopwords=stopwords;
		return this;
	}

	public double getMinSimilarity() {
		return minSimilarity;
	}

	public QaConfiguration setMinSimilarity(double minSimilarity) {
		this.minSimilarity = minSimilarity;
		return this;
	}

	public double getLastSimilarity() {
		return lastSimilarity;
	}

	public QaConfiguration setLastSimilarity(double lastSimilarity) {
		this.lastSimilarity = lastSimilarity;
		return this;
	}

	public int getResultSize() {
		return resultSize;
	}
	
	/**
	 * A regex and its replacement, applied with String.replaceAll, so the replacement may use
	 * group references such as $1.
	 */
	public static class TextNormalization{
		String pattern;
		String replacement;
		public TextNormalization() {}
		
		public TextNormalization(String pattern, String replacement) {
			this.pattern=pattern;
			this.replacement=replacement;
		}
		public String getPattern() {
			return pattern;
		}
		public String getReplacement() {
			return replacement;
		}
		public void setPattern(String pattern) {
			this.pattern = pattern;
		}
		public void setReplacement(String replacement) {
			this.replacement = replacement;
		}

	}
}
