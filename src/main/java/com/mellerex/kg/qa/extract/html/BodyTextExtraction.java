/*
 * Turns the text of an HTML body into paragraph texts on the JsoupDocument, but only when no
 * earlier step has already filled its children or texts. It walks the node tree depth first and
 * gathers text node content into a shared buffer. At the start and end of every block element it
 * flushes the buffer as one trimmed paragraph text, so inline elements join the text around them.
 */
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
     * @param node
     * @param paragraph 收集结果放这了
     * @param buffer 收集缓存
     */
    private void getText(Node node,Paragraph paragraph, StringBuilder buffer) {
        // For <p>a<b>b</b></p><div>c</div>, the end of <p> emits "ab" and the end of <div> emits
        // "c"; <b> is not a block and flushes nothing.
        if( node instanceof Element ){
            Element element = (Element)node;
            boolean finish = element.isBlock();
            finishBlock(paragraph,buffer,finish);

            for( Node child :node.childNodes())
                getText(child,paragraph,buffer);

            finishBlock(paragraph,buffer,finish);

        }else if( node instanceof TextNode){
            buffer.append(((TextNode)node).text());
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
