// Stand-in for Minecraft's MutableComponent, which no registry serves.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_5250 implements class_2561 {
    private final String text;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String text) {
        this.text = text;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    /**
     * Part by part: this part's style codes and text, then each appended part.
     */
    @Override
    public String toString() {
        StringBuilder rendered = new StringBuilder(style.toString()).append(text);
        siblings.forEach(rendered::append);
        return rendered.toString();
    }
}
