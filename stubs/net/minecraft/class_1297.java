// Stand-in for Minecraft's Entity, which no registry serves.
package net.minecraft;

public class class_1297 {
    private final String name;
    protected class_3218 level;

    public class_1297(String name, class_3218 level) {
        this.name = name;
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public class_3218 level() {
        return level;
    }

    /**
     * changeDimension: moves this entity into the transition's level and returns it.
     */
    public class_1297 method_5731(class_5454 transition) {
        level = transition.comp_2820();
        return this;
    }
}
