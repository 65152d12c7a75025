package com.mellerex.kg.qa.extract.html;

import com.mellerex.framework.StandardComponent;
import com.mellerex.framework.impl.PipelineNodeWorker;
import com.mellerex.kg.qa.extract.Paragraph;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * 读取Html正文
 *
 */
@StandardComponent("提取正文内容")
public class BodyTextExtraction extends PipelineNodeWorker<JsoupDocument, ExtractionContext> {





    /**
     * 收集元素文本
     * @param element
     * @param paragraph 收集结果放这了
     * @param buffer 收集缓存
     */
    private void getText(Node element,Paragraph paragraph, StringBuilder buffer) {
        if( element instanceof Element ){
            Element ele = (Element)element;
            boolean finish = ele.isBlock();
            finishBlock(paragraph,buffer,finish);

            for( Node children :element.childNodes())
                getText(children,paragraph,buffer);

            finishBlock(paragraph,buffer,finish);

        }else if( element instanceof TextNode){
            buffer.append(((TextNode)element).text());
        }
    }

    /**
     * 提交一个段落
     * @param paragraph
     * @param buffer
     * @param finish
     */
    private void finishBlock(Paragraph paragraph, StringBuilder buffer, boolean finish) {
        if( !finish ){
            return;
        }
        if( buffer.length() >0 ){
            String text = buffer.toString().trim();
            if( text.length()>0){
                paragraph.appendText(text);
            }
            buffer.setLength(0);
        }
    }

    @Override
    public void go(JsoupDocument document, ExtractionContext context) {
        if( document.getChildren()!=null || document.getTexts()!= null){
            return;
        }
        StringBuilder buffer = new StringBuilder();
        getText(document.getDocument().body(),document,buffer);

    }


}
