/*
 * Normalizes sentences through a lookup table indexed by UTF-16 char, where each char maps to a
 * replacement or to 0 to be dropped. normalize() applies the table, then collapses runs of spaces
 * and removes leading and trailing spaces.
 */
package com.mellerex.nlp.common;

import com.mellerex.utils.TextIOUtils;

import java.io.IOException;

/**
 * 用于将带有奇怪字符的句子转换为正常的中文句子
 *
 */
public class CharacterMap {

    private char[] map;

    public CharacterMap() {
        map = new char[65536];
        // Control chars, tab and newline included, are dropped rather than turned into spaces.
        for (int i = 0; i < 32; i++)
            map[i] = 0;
        for (int i = 32; i < 0xd800; i++)
            map[i] = (char) i;
        // Surrogates and the private use area map to 0, so characters outside the basic plane
        // vanish entirely.
        for (int i = 0xd800; i < 0xf900; i++)
            map[i] = 0;
        for (int i = 0xf900; i < map.length; i++)
            map[i] = (char) i;
        // Fullwidth forms shift to ASCII: 0xff11 '１' becomes 0xff11 - 0xff01 + 0x21 = 0x31 '1', so
        // main prints "11.7%。".
        for (int i = 0xff01; i < 0xff5f; i++)
            map[i] = (char) (i - 0xff01 + 0x21);

        try {
            TextIOUtils.processResource("/data/black.txt", line -> {
                // Each resource line is a hex code unit to drop; a non-hex line throws
                // NumberFormatException.
                map[Integer.parseInt(line, 16)] = 0;
                return true;
            });
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // These are set after the resource is loaded, so both always become a plain space.
        map[0xa0] = ' ';
        map[0x3000] = ' ';

    }


    public char get(char c) {
        return map[c];
    }

    public String normalize(String sentence){
        StringBuilder buffer = new StringBuilder();
        boolean space = true;
        for( char c :sentence.toCharArray()) {
            c = map[c];
            if (c != 0) {
                if (c == ' ') {
                    if( !space ) {
                        buffer.append(c);
                        space = true;
                    }
                } else {
                    buffer.append(c);
                    space = false;
                }
            }
        }
        if( buffer.length() > 0 && buffer.charAt(buffer.length()-1) == ' ')
            buffer.deleteCharAt(buffer.length()-1 );
        return buffer.toString();
    }

    public static void main(String[] args){
        System.out.println(new CharacterMap().normalize("１１．７％。"));
    }
}
