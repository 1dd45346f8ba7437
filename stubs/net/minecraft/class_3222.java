// Stand-in for Minecraft's ServerPlayer, which no registry serves. What reaches the player is
// printed, one line each.
package net.minecraft;

public class class_3222 extends class_1297 {
    private int permissionLevel;
    private boolean creative;

    public class_3222(String name, class_3218 level) {
        super(name, level);
    }

    /**
     * The player's own changeDimension; like the game's, it does not call class_1297's.
     */
    @Override
    public class_1297 method_5731(class_5454 transition) {
        level = transition.comp_2820();
        return this;
    }

    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }

    public boolean method_7337() {
        return creative;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println("[" + getName() + "] " + (overlay ? "actionbar" : "chat") + ": " + message);
    }

    public void method_43496(class_2561 message) {
        method_7353(message, false);
    }
}
