package com.drabetia.dictionary.english;

/**
 * One example sentence of a word entry, with its translation.
 */
public class ExampleSentenceList {
    private final String sentence;
    private final String translation;

    public ExampleSentenceList(String sentence, String translation) {
        this.sentence = sentence;
        this.translation = translation;
    }

    public String getSentence() {
        return sentence;
    }
}
