/*
 * Finds the body element most likely to hold Markdown-like content and rebuilds it as a paragraph
 * tree under the document. Each element is scored from its id or class, child count, child tags,
 * headings, tag variety and text length. The highest score above propabilityMinimum wins, and its
 * CSS selector is recorded in selectors with a weight derived from that score. retry runs first
 * and uses any recorded selector whose weight has reached selectorReliability, which skips the
 * scoring search.
 */
package com.mellerex.kg.qa.extract.html;

import com.mellerex.framework.OnEnable;
import com.mellerex.framework.StandardComponent;
import com.mellerex.framework.StandardProperty;
import com.mellerex.framework.impl.CacheableNodeWorker;
import com.mellerex.kg.qa.extract.Paragraph;
import com.mellerex.utils.Accumulation;
import com.mellerex.utils.Pair;
import com.mellerex.utils.StringUtils;
import com.mellerex.writable.WritableDouble;

import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 读取类似Markdown的html页面的正文
 */
@StandardComponent("提取类似Markdown内容")
public class MarkdownContentExtraction extends CacheableNodeWorker<JsoupDocument, ExtractionContext> {
    /**
     * Once a selector's weight is at least this value, retry reuses it and searchMarkdownBody
     * stops recording it.
     */
    @StandardProperty(name = "selectorReliability", description = "selectorReliability", defaultValue = "1.2")
    private double selectorReliability;
    @StandardProperty(name = "propabilityMinimum", description = "propabilityMinimum", defaultValue = "1.9")
    private float propabilityMinimum;
    /**
     * A candidate scores 0 as soon as any direct child has a tag outside this set.
     */
    @StandardProperty(name = "tags of children", description = "tags of children", defaultValue = "['a','blockquote','br','code','div','em','h1','h2','h3','h4','h5','h6','hr','ol','p','pre','strong','table','ul']")
    private Set<String> childTags;
    /**
     * Elements with these tags score 0 themselves, but their descendants are still searched; tags
     * in excludeTreeTags skip the whole subtree.
     */
    @StandardProperty(name = "tags of exclude", description = "tags of exclude", defaultValue = "['li','td','thead','script','style']")
    private Set<String> excludeTags;
    @StandardProperty(name = "tags of exclude whole tree", description = "tags of exclude whole tree", defaultValue = "['header']")
    private Set<String> excludeTreeTags;
    /**
     * Indexed by direct child count: with the defaults 0 or 1 child gives 0 and 2 children give
     * 0.2, while 13 or more children apply no factor.
     */
    @StandardProperty(name = "childrenLengthPropabilities", description = "propabilities of children length ", defaultValue = "[0, 0, 0.2, 0.5, 0.8, 0.9, 0.9, 0.9, 0.95, 0.95, 0.95, 0.95, 0.95]")
    private float[] childrenLengthPropabilities;
    /**
     * Minimum count of non-whitespace characters in an element's text; shorter elements score 0.
     */
    @StandardProperty(name = "textMinimum", description = "text length minimum", defaultValue = "100")
    private int textMinimum;

    private Accumulation<String> selectors = new Accumulation<>();

    @OnEnable
    private void onEnable() {
    }

    @Override
    protected boolean go(JsoupDocument document, ExtractionContext context) {
        if (retry(document, context))
            return true;
        Element content = searchMarkdownBody(document.getDocument().body());
        if (content == null)
            return false;
        parseContent(content, document);
        return true;
    }

    @Override
    protected boolean retry(JsoupDocument document, ExtractionContext context) {
        for (Map.Entry<String, WritableDouble> e : selectors.entrySet()) {
            double reliability = e.getValue().get();
            if (reliability < selectorReliability){
                continue;
            }
            String selector = e.getKey();
            Element element = document.getDocument().selectFirst(selector);
            if (element != null) {
                parseContent(element, document);
                return true;
            }
        }
        return false;
    }

    /**
     * 读取Markdown内容，并转换为段落树
     *
     * @param content
     * @param document
     */
    private void parseContent(Element content, JsoupDocument document) {
        // Each entry pairs a paragraph with its heading level; the document sits at level 0, so it
        // stays at the bottom. For h1 A, p x, h2 B, p y, h1 C, A holds x and B, B holds y, and C
        // becomes A's sibling.
        Deque<Pair<Paragraph, Integer>> paragraphStack = new LinkedList<>();
        paragraphStack.add(new Pair<>(document, 0));
        for (Element child : content.children()) {
            int level = headerLevel(child.tagName());
            if (level == 0) {
                appendText(paragraphStack.getLast().getKey(), child);
            } else {
                // Pops every open section at the same or a deeper level, so the new heading
                // attaches to the nearest shallower one.
                while (paragraphStack.getLast().getValue() >= level)
                    paragraphStack.pollLast();
                Paragraph childParagraph = new Paragraph().setTitle(child.text());
                paragraphStack.getLast().getKey().addChild(childParagraph);
                paragraphStack.add(new Pair<>(childParagraph, level));
            }
        }
    }


    /**
     * 文档段落入列表
     * @param last
     * @param child
     */
    private void appendText(Paragraph last, Element child) {
        // pre and code blocks are skipped, and each ul item becomes its own text.
        if (child.tagName().equalsIgnoreCase("pre") || child.tagName().equalsIgnoreCase("code"))
            return;
        if (child.tagName().equalsIgnoreCase("ul")) {
            for (Element item : child.children())
                appendText(last, item);
        } else {
            String text = child.text().trim();
            if (text.length() > 0)
                last.appendText(text);
        }
    }

    /**
     * 段落标题的级别，不是标题时为0
     * @param tagName
     * @return
     */
    private int headerLevel(String tagName) {
        // h1 to h6 give 1 to 6; hr, header and other h-tags whose remainder is not a number give
        // 0.
        if (!tagName.startsWith("h"))
            return 0;
        try {
            return Integer.parseInt(tagName.substring(1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 存放最匹配节点
     */
    private static class MaxPropability {
        /**
         * Starts at the minimum score, so element stays null unless some element scores strictly
         * higher.
         */
        float propability;
        Element element = null;

        MaxPropability(float propability) {
            this.propability = propability;
        }
    }

    /**
     * 寻找最可能是正文的元素
     * @param element
     * @return
     */
    private Element searchMarkdownBody(Element element) {
        MaxPropability result = new MaxPropability(propabilityMinimum);
        searchMarkdownBody(element, result);
        if (result.element != null) {
            String selector = result.element.cssSelector();
            double d = selectors.get(selector);
            // Records 1 - 1/score, e.g. a score of 2.5 gives 0.6.
            if (d < selectorReliability)
                selectors.add(selector, 1.0 - 1f / result.propability);
        }
        return result.element;
    }

    /**
     * 递归寻找最可能是正文的元素
     * @param element
     * @param result
     */
    private void searchMarkdownBody(Element element, MaxPropability result) {
        if (excludeTreeTags.contains(element.tagName().toLowerCase()))
            return;
        float p = isMarkdownBody(element);
        // The strict comparison keeps the first element at a tied score, and ancestors are scored
        // before their descendants.
        if (p > result.propability) {
            result.propability = p;
            result.element = element;
        }
        for (Element child : element.children())
            searchMarkdownBody(child, result);
    }

    private static final Pattern SPACE = Pattern.compile("\\s+");

    /**
     * 元素是否是目标元素的分析
     * @param element
     * @return
     */
    private float isMarkdownBody(Element element) {
        if (excludeTags.contains(element.tagName().toLowerCase())) {
            return 0;
        }
        // Example: an element with an id, children p, h2, p, ul, p and 300 non-whitespace
        // characters scores 0.9 for five children, times 1 + ln(3 + e²) ≈ 3.34 for three tags,
        // times 1 + ln(300/100) ≈ 2.10, about 6.31.
        float propability = 1f;
        if (StringUtils.isEmpty(element.id()) && StringUtils.isEmpty(element.className()))
            propability *= 0.25;
        Elements children = element.children();
        if (children.size() < childrenLengthPropabilities.length)
            propability *= childrenLengthPropabilities[children.size()];
        // Returns 0 for low scores before the child loop, such as the zero factor for fewer than
        // two children.
        if (propability < 0.01)
            return 0;
        Set<String> types = new HashSet<>();
        boolean foundH = false;
        for (Element child : children) {
            String tag = child.tagName().toLowerCase();
            if (tag.startsWith("h"))
                foundH = true;
            if (!childTags.contains(tag))
                return 0;
            types.add(tag);
        }
        if (!foundH)
            propability *= 0.25;
        // This factor is at least 3, since ln(e²) = 2, and grows slowly with tag variety.
        propability *= (1 + Math.log(types.size() + Math.E * Math.E));
        int length = SPACE.matcher(element.text()).replaceAll("").length();
        if (length < textMinimum)
            return 0;
        propability *= (1 + Math.log(length / (double) textMinimum));
        return propability;
    }
}
