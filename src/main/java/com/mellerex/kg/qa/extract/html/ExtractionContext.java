package com.mellerex.kg.qa.extract.html;

/**
 * html文档提取上下文
 */
public class ExtractionContext {
}
