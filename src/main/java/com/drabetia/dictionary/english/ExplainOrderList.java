/*
 * Holds a pair of ints, a keyword id and an explain order, both 0 by default. The constructor sets
 * them through the setters, and neither value is checked, so negatives are kept as given.
 */
package com.drabetia.dictionary.english;

public class ExplainOrderList {
    private int keyWordId = 0;
    private int explainOrder = 0;

    public ExplainOrderList(int keyWordId, int explainOrder) {
        this.setKeyWordId(keyWordId);
        this.setExplainOrder(explainOrder);
    }

    public int getKeyWordId() {
        return keyWordId;
    }

    public void setKeyWordId(int keyWordId) {
        this.keyWordId = keyWordId;
    }

    public int getExplainOrder() {
        return explainOrder;
    }

    public void setExplainOrder(int explainOrder) {
        this.explainOrder = explainOrder;
    }
}
