// Stand-in for NeoForge's distmarker (net.neoforged.api.distmarker.Dist): the physical side.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
