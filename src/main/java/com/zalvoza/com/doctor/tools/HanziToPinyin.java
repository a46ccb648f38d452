package com.zalvoza.com.doctor.tools;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits a text into tokens and gives each Chinese character its pinyin, upper-cased and without
 * tones ("李" gives "LI"). Runs of Latin letters and digits make one LATIN token, other characters
 * one UNKNOWN token; spaces only separate tokens. The pinyin comes from the platform's ICU
 * transliterator.
 */
public class HanziToPinyin {

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        /** The characters as written. */
        public String source;
        /** The pinyin for a PINYIN token, otherwise the same as source. */
        public String target;

        Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private static HanziToPinyin instance;

    private final Transliterator transliterator;

    private HanziToPinyin() {
        // The "Names" variant reads surnames the way names are read (曾 as ZENG, not CENG).
        transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII; Any-Upper");
    }

    public static synchronized HanziToPinyin getInstance() {
        if (instance == null) {
            instance = new HanziToPinyin();
        }
        return instance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        int runType = Token.UNKNOWN;
        for (int i = 0; i < input.length(); ) {
            int codePoint = input.codePointAt(i);
            String ch = new String(Character.toChars(codePoint));
            i += ch.length();

            if (Character.isWhitespace(codePoint)) {
                addRun(tokens, run, runType);
                continue;
            }
            if (Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN) {
                addRun(tokens, run, runType);
                String pinyin = transliterator.transliterate(ch).trim();
                if (pinyin.equals(ch)) {
                    tokens.add(new Token(Token.UNKNOWN, ch, ch));
                } else {
                    tokens.add(new Token(Token.PINYIN, ch, pinyin));
                }
                continue;
            }
            int type = codePoint < 256 ? Token.LATIN : Token.UNKNOWN;
            if (run.length() > 0 && type != runType) {
                addRun(tokens, run, runType);
            }
            run.append(ch);
            runType = type;
        }
        addRun(tokens, run, runType);
        return tokens;
    }

    private static void addRun(ArrayList<Token> tokens, StringBuilder run, int type) {
        if (run.length() > 0) {
            tokens.add(new Token(type, run.toString(), run.toString()));
            run.setLength(0);
        }
    }
}
