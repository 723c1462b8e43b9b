// Stand-in for Minecraft 1.21.1 (net.minecraft.client.Minecraft): the client: its options and key input,
// level and local player (once the host has joined the integrated server), open screen, particle
// engine, sound manager, renderers and HUD. No window opens and nothing is drawn or heard: particles,
// sounds, rendered entities and HUD draws are recorded where a test can read them.
//
//   loadClient(modBus)  the client registration events, in order (see there)
//   tick()              the client's own work in a client tick: call it between ClientTickEvent.Pre/Post
//   renderFrame(pt)     one frame at partial tick pt (entities, particles, HUD)
//   keyboardHandler / mouseHandler   where key and button presses arrive
package net.minecraft.client;

import java.util.IdentityHashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Options options = new Options();
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final Gui gui = new Gui(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);

    public LocalPlayer player;
    public ClientLevel level;
    /** The open screen, or null in the world. */
    public Screen screen;

    /** No GLFW window is opened: the handle is an opaque id that the input handlers check events against. */
    private final Window window = new Window(1L);
    private final SoundManager soundManager = new SoundManager(options);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ModelManager modelManager = new ModelManager();
    /**
     * This never changes here, so the window always counts as focused, where the game follows the
     * window's focus.
     */
    private boolean windowActive = true;
    /** Where each client entity stood at the last client tick, for drawing between ticks. */
    private final Map<Entity, double[]> lastSeen = new IdentityHashMap<>();

    public static Minecraft getInstance() { return INSTANCE; }

    /** Runs the task on the client thread, which is the host's only thread. */
    public void execute(Runnable task) { task.run(); }

    public SoundManager getSoundManager() { return soundManager; }
    public Window getWindow() { return window; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public ModelManager getModelManager() { return modelManager; }
    public boolean isWindowActive() { return windowActive; }
    /** The entity the camera follows: the local player. */
    public Entity getCameraEntity() { return player; }

    /** A single-player game pauses while a pausing screen is open. */
    public boolean isPaused() { return screen != null && screen.isPauseScreen(); }

    /** Opens a screen (null closes it): opening releases every key mapping, closing picks up the keys held. */
    public void setScreen(Screen newScreen) {
        // Null always just closes the screen here, where the game opens the title screen when
        // there is no level and the death screen when the player is dead.
        if (screen != null && screen != newScreen) screen.removed();
        // Mappings are released only when going from no screen to one, where the game releases
        // them on every screen it opens.
        if (newScreen != null && screen == null) KeyMapping.releaseAll();
        screen = newScreen;
        if (newScreen != null) newScreen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        else KeyMapping.setAll();
    }

    /**
     * The client registration events the mod bus gets while the client starts, in this order:
     * RegisterKeyMappingsEvent, RegisterGuiLayersEvent, RegisterParticleProvidersEvent,
     * EntityRenderersEvent.RegisterRenderers (then each renderer is made), ModelEvent.RegisterAdditional,
     * ModelEvent.ModifyBakingResult, ModelEvent.BakingCompleted, SoundEngineLoadEvent.
     */
    public void loadClient(IEventBus modBus) {
        modBus.post(new RegisterKeyMappingsEvent(options));
        gui.setLayers(modBus.post(new RegisterGuiLayersEvent()).getLayers());
        modBus.post(new RegisterParticleProvidersEvent(particleEngine));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(entityRenderDispatcher));
        entityRenderDispatcher.createRenderers(new EntityRendererProvider.Context(entityRenderDispatcher, gameRenderer.itemInHandRenderer, font));
        modelManager.load(modBus);
        soundManager.reload(modBus);
    }

    /**
     * The client's own part of a client tick (the host posts ClientTickEvent.Pre before and .Post after):
     * unless paused, the client entities' old positions become where they stood at the last tick (so
     * frames interpolate between the two), the HUD ticks, the local player reads its movement keys
     * (MovementInputUpdateEvent) and the particles tick; then the sounds tick. A new or gone level
     * clears the particles and stops every sound.
     */
    public void tick() {
        boolean paused = isPaused();
        gui.tick(paused);
        if (!paused) rememberPositions();
        if (!paused && player != null && level != null) player.tickInput();
        if (!paused && player != null && screen == null) handleKeybinds();
        if (!paused) particleEngine.tick();
        soundManager.tick(paused);
    }

    /** Use and attack clicks reach the server as its use-item and Epic Fight's basic-attack packets would. */
    private void handleKeybinds() {
        // As startUseItem does: the main hand first, then the off hand when the main hand's use took no action.
        while (options.keyUse.consumeClick()) {
            // Each click only tries to use the held item in each hand, where the game first acts
            // on the entity or block under the crosshair.
            for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
                if (standin.Host.useItem(hand).consumesAction()) break;
            }
        }
        while (options.keyAttack.consumeClick()) standin.Host.attack();
    }

    private void rememberPositions() {
        Map<Entity, double[]> seen = new IdentityHashMap<>();
        if (level != null) {
            for (Entity entity : level.getAllEntities()) {
                double[] last = lastSeen.get(entity);
                // An entity seen for the first time gets its current place as its old one, so a
                // frame does not slide it in from elsewhere, where in the game each entity sets
                // its old position itself when the level ticks it.
                if (last == null) last = new double[] {entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot()};
                entity.xo = last[0];
                entity.yo = last[1];
                entity.zo = last[2];
                entity.yRotO = (float) last[3];
                entity.xRotO = (float) last[4];
                seen.put(entity, new double[] {entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot()});
            }
        }
        lastSeen.clear();
        lastSeen.putAll(seen);
    }

    /** Draws one frame at the partial tick (0..1 between the last tick and the next). */
    public void renderFrame(float partialTick) { gameRenderer.render(new DeltaTracker.Timer(partialTick)); }
}
