package com.brineria.czyyyft.common;

/**
 * A teaching text of the older server (get_texts): where its page is.
 */
public class TypeText {
    public String text_url;

    public String getText_url() {
        return text_url;
    }
}
