// Stand-in for Minecraft's Component, which no registry serves. toString renders it with legacy
// section-sign codes, so that a console line shows what a player would see.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }
}
