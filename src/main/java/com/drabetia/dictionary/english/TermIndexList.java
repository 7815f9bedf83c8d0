/*
 * Immutable pairing of an index word with the integer list id it belongs to, read back only
 * through its two getters.
 */
package com.drabetia.dictionary.english;

public class TermIndexList {

    private String indexWord;
    private int indexListId;

    public TermIndexList(String indexWord, int indexListId) {
        this.indexWord = indexWord;
        this.indexListId = indexListId;
    }

    public String getIndexWord() {
        return indexWord;
    }

    public int getIndexListId() {
        return indexListId;
    }

}
