/*
 * Holds one answer with the phrasings that lead to it, and query shows the first expression as the
 * question. The list constructor keeps the given list itself. The no-argument constructor leaves
 * expressions null, so addExpression needs one of the other constructors.
 */
package com.mellerex.kg.qa.extract;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答项
 */
public class Question {
	
	/**
	 * 问题表述
	 */
	private List<String> expressions;
	
	/**
	 * 答案
	 */
	private String answer;
	
	public Question(List<String> expressions, String answer) {
		this.expressions=expressions;
		this.answer=answer;
	}
	
	public Question(String expression, String answer) {
		this.expressions=new ArrayList<>();
		this.expressions.add(expression);
		this.answer=answer;
	}
	
	public Question() {
	}

	public List<String> getExpressions() {
		return expressions;
	}

	public String getAnswer() {
		return answer;
	}

	@Override
	public String toString() {
		return "Question"+expressions+"="+answer;
	}

	public void addExpression(String q) {
		expressions.add(q);
	}
	
}
