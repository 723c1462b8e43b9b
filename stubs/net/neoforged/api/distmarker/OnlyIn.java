// Stand-in for NeoForge's distmarker (net.neoforged.api.distmarker.OnlyIn): marks side-only code.
package net.neoforged.api.distmarker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface OnlyIn {
    Dist value();
}
