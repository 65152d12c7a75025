/*
 * One query result: the question's first expression, the expression that scored best, the answer,
 * and the Dice score between the normalized query and that expression.
 */
package com.mellerex.kg.qa.extract;

public class QuestionAndAnswer {
	private String question;
	private String expression;
	private String answer;
	private double score;
	public String getAnswer() {
		return answer;
	}
	public double getScore() {
		return score;
	}
	public String getQuestion() {
		return question;
	}
	public String getExpression() {
		return expression;
	}
	public QuestionAndAnswer(String question,String expression, String answer, double score) {
		this.question=question;
		this.expression=expression;
		this.answer=answer;
		this.score=score;
	}
}
