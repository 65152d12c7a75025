/*
 * Loads the tokenizer from the test vocabulary file and checks tokenization, the id buffer and
 * id-to-word lookup, plus failure on a missing file.
 */
package com.mellerex.tensorflow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.mellerex.framework.ComponentFactory;

import java.io.IOException;
import java.util.Map;

import org.junit.Test;

public class BertTokenizerTest {

    public static BertTokenizer tokenizer() throws IOException {
        return ComponentFactory.create(BertTokenizer.class, Map.of("text of vocabulary", "src/test/resources/vocab.txt"));
    }

    @Test
    public void tokenize() throws IOException {
        BertTokenizer tokenizer = tokenizer();
        // Input is lowercased with accents stripped, pieces missing from the vocabulary become
        // [UNK], and [CLS] and [SEP] wrap the result.
        assertArrayEquals(new String[] {"[CLS]", "中", "国", "hello", "un", "##aff", "##able", ",", "cafe", "[UNK]", "[UNK]", "!", "[SEP]"},
                tokenizer.tokenize("中国 hello UnAffable, CAFÉ xy!"));
        // Index 5 holds the id of the sixth token, "##aff".
        assertEquals(7, tokenizer.getInputIdBuffer()[5]);
        assertEquals("##aff", tokenizer.getWord(tokenizer.getId("##aff")));
    }

    @Test
    public void missingVocabulary() {
        // A missing vocabulary surfaces as IOException from the factory.
        assertThrows(IOException.class,
                () -> ComponentFactory.create(BertTokenizer.class, Map.of("text of vocabulary", "missing/vocab.txt")));
    }
}
