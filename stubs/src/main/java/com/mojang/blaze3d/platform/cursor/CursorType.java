// Stand-in for Blaze3D's cursor shape.
package com.mojang.blaze3d.platform.cursor;

public record CursorType(String name) {
}
