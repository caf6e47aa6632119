package io.swagger.client.model;

/**
 * One text of a language: its key and its translation.
 */
public class TextItem {
    private String name;
    private String text;

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }
}
