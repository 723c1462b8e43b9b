// Stand-in for Epic Fight (yesman.epicfight.api.animation.Keyframe): a joint transform at a time (seconds).
package yesman.epicfight.api.animation;

public record Keyframe(float time, JointTransform transform) {}
