/*
 * Parses an HTML file or stream as UTF-8 with jsoup and serves as the root paragraph that
 * extraction steps fill with a title, texts and children.
 */
package com.mellerex.kg.qa.extract.html;

import com.mellerex.kg.qa.extract.Paragraph;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 将Html文档转换为段落树
 */
public class JsoupDocument extends Paragraph{
    private Document document;
    private String name;

    public Document getDocument() {
        return document;
    }

    public String getName() {
        return name;
    }

    public JsoupDocument(File f) throws IOException {
        document = Jsoup.parse(f,"utf-8");
        name = f.getName();
    }
    public JsoupDocument(InputStream in) throws IOException {
        document = Jsoup.parse(in,"utf-8","");
        // A stream has no file name, so the stream object's toString() is used as the name.
        name = in.toString();
    }

    @Override
    public String toString(){
        return "document: name="+name+"\n"+super.toString();
    }
}
