// Stand-in for Blaze3D's render pipeline: only its name, used to tell draws apart in recordings.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
