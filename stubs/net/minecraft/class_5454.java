// Stand-in for Minecraft's DimensionTransition, which no registry serves.
package net.minecraft;

public record class_5454(class_3218 comp_2820) {
}
