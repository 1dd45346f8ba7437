// Stand-in for Minecraft's ServerLevel, which no registry serves.
package net.minecraft;

public class class_3218 extends class_1937 {
    public class_3218(String id) {
        super(new class_5321<>(class_2960.method_60654(id)));
    }
}
