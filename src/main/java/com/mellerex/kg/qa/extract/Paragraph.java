/*
 * Builds a tree of titled sections, each holding text lines, a metadata map and child sections.
 * The lists and the map are created on first add, so getTexts, getMeta and getChildren return null
 * until then. toString renders the whole tree recursively. The QA extractors use getAllText to
 * read a node's text and addMetaList to attach questions under the "qa" key.
 */
package com.mellerex.kg.qa.extract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表示一个段落
 */
public class Paragraph {

	private String title;
	private Map<String, Object> meta;
	private List<Paragraph> children;
	private List<String> texts;
	public String getTitle() {
		return title;
	}
	public List<String> getTexts() {
		return texts;
	}
	public Map<String, Object> getMeta() {
		return meta;
	}
	public List<Paragraph> getChildren() {
		return children;
	}
	public Paragraph setTitle(String title) {
		this.title=title;
		return this;
	}
	@Override
	public String toString() {
		StringBuilder buffer=new StringBuilder();
		toString(buffer,"");
		return buffer.toString();
	}
	/**
	 * The title line and meta go at the given indent, and text bullets and children go one tab
	 * deeper, so each nesting level adds one tab.
	 */
	public void toString(StringBuilder buffer, String indent) {
		buffer.append(indent).append("<<").append(title).append(">>\n");
		if(meta!=null && meta.size()>0)
			buffer.append(indent).append("meta=").append(meta.toString()).append('\n');
		indent=indent+"\t";
		if(texts!=null) {
			for(String text:texts)
				buffer.append(indent).append("• ").append(text).append('\n');
		}
		if(children!=null) {
			for(Paragraph p:children) {
				p.toString(buffer,indent);
			}
		}
	}
	public void appendText(String text) {
		if(texts==null) texts=new ArrayList<>();
		texts.add(text);
	}
	public void addChild(Paragraph child) {
		if(children==null) children=new ArrayList<>();
		children.add(child);
	}
	public void addMeta(String key,Object value) {
		if(meta==null) meta=new HashMap<>();
		meta.put(key, value);
	}
	public Object getMeta(String key) {
		return meta==null?null:meta.get(key);
	}
	/**
	 * Every line is followed by a newline, so ["a","b"] gives "a\nb\n"; a node with no texts gives
	 * "".
	 */
	public String getAllText() {
		if(texts==null) {
			return "";
		}else {
			StringBuilder buffer = new StringBuilder();
			texts.forEach(text->buffer.append(text).append('\n'));
			return buffer.toString();
		}
	}
	/**
	 * Keeps a list under the key: a missing key starts a new list, an existing list is appended
	 * to, and a single value stored by addMeta is turned into a list, so addMeta("k","x") then
	 * addMetaList("k","y") leaves ["x","y"].
	 */
	public void addMetaList(String key, Object item) {
		if(meta==null) meta=new HashMap<>();
		Object value = meta.get(key);
		if(value==null) {
			List<Object> list = new ArrayList<>();
			list.add(item);
			meta.put(key,list);
		}else if(value instanceof List) {
			List<Object> list=(List<Object>)value;
			list.add(item);
		}else {
			List<Object> list = new ArrayList<>();
			list.add(value);
			list.add(item);
			meta.put(key,list);
		}
	}
}
