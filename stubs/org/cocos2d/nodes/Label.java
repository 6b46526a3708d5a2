// Stand-in for cocos2d-android (a renderer; nothing is drawn): a text label of a given size.
package org.cocos2d.nodes;

public class Label extends Sprite {
    public enum TextAlignment { LEFT, CENTER, RIGHT }

    private final String text;

    private Label(String text, float w, float h, TextAlignment alignment, String fontName, float fontSize) {
        // Font and alignment are ignored; cocos2d renders with them.
        super(null, w, h);
        this.text = text;
    }

    /** A label of the given dimensions (its content size). */
    public static Label node(String text, float w, float h, TextAlignment alignment, String fontName, float fontSize) {
        return new Label(text, w, h, alignment, fontName, fontSize);
    }

    @Override
    public String toString() {
        return text;
    }
}
