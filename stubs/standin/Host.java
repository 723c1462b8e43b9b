// Stand-in host (not a library): does what NeoForge's loader and Minecraft's single-player game do for
// the mod, in their order, on one thread. Its steps are public so that tests boot the mod the same way.
//
//   boot()        find the @Mod class, construct it with (mod bus, container), register its
//                 @EventBusSubscriber classes, load its configs, post the mod-bus registration,
//                 payload, common-setup and client registration events.
//   startServer() the integrated server: ServerStartingEvent, RegisterCommandsEvent, TagsUpdatedEvent,
//                 one ServerLevel with ground at y=64, one player logged in (server and client side).
//   command(line) the player types a chat command; returns the feedback.
//   tick()        one game tick of the server, then of the client.
//   stopServer()  logout, ServerStoppingEvent, ServerStoppedEvent.
//   main          boot, start, one command per input line followed by 20 ticks, stop, exit 0.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.data.reloader.SkillReloadListener;
import yesman.epicfight.main.EpicFightMod;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public final class Host {
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER_ANNOTATION = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    /** The vanilla chest loot tables the server loads (their vanilla pools are not part of the stand-in). */
    private static final List<String> VANILLA_CHESTS = List.of("simple_dungeon", "abandoned_mineshaft", "desert_pyramid");
    private static final java.util.Map<ResourceLocation, LootTable> LOOT = new java.util.LinkedHashMap<>();

    /** What the client saw in chat: command feedback and messages to the player. */
    public static final List<String> CHAT = new ArrayList<>();

    private static final IEventBus MOD_BUS = BusBuilder.builder().markerType(IModBusEvent.class).build();
    private static boolean booted;
    private static Object mod;
    private static final List<String> report = new ArrayList<>();
    private static MinecraftServer server;
    private static ServerPlayer player;

    private Host() {}

    public static IEventBus modBus() { return MOD_BUS; }
    public static Object mod() { return mod; }
    public static MinecraftServer server() { return server; }
    public static ServerPlayer serverPlayer() { return player; }
    public static LocalPlayer localPlayer() { return Minecraft.getInstance().player; }
    /** A loot table as the server loaded it, after the mods changed it; null when there is none. */
    public static LootTable lootTable(ResourceLocation name) { return LOOT.get(name); }
    /** What boot() found and loaded, one line each. */
    public static List<String> report() { return report; }

    /** Loads the mod the way the loader does. Runs once per JVM, as a game loads its mods once. */
    public static synchronized Object boot() {
        if (booted) return mod;
        booted = true;
        // The dist is always the client here, while the loader takes it from how the game was
        // launched.
        FMLEnvironment.dist = net.neoforged.api.distmarker.Dist.CLIENT;
        // Vanilla content is in its registries before any mod loads.
        Items.AIR.getClass();
        SoundEvents.EMPTY.getClass();
        List<Class<?>> mods = new ArrayList<>(), subscribers = new ArrayList<>();
        scan(mods, subscribers);
        if (mods.isEmpty()) {
            report.add("No @Mod class is in the build yet: the world and the console run without the mod.");
            return null;
        }
        // Only the first @Mod class found is loaded, while the loader constructs every mod it
        // finds.
        Class<?> modClass = mods.get(0);
        String modId = modClass.getAnnotation(Mod.class).value();
        ModContainer container = new ModContainer(modId, MOD_BUS);
        ModList.get().add(container);
        EpicFightMod.construct(MOD_BUS);
        try {
            Constructor<?> ctor = modClass.getConstructor(IEventBus.class, ModContainer.class);
            mod = ctor.newInstance(MOD_BUS, container);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + modId, e.getCause() == null ? e : e.getCause());
        }
        report.add("mod " + modId + ": " + modClass.getName());
        for (Class<?> type : subscribers) {
            EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
            if (!sub.modid().isEmpty() && !sub.modid().equals(modId)) continue;
            if (!List.of(sub.value()).contains(FMLEnvironment.dist)) continue;
            (sub.bus() == EventBusSubscriber.Bus.MOD ? MOD_BUS : NeoForge.EVENT_BUS).register(type);
        }
        loadConfigs(container);
        for (Registry<?> registry : BuiltInRegistries.all()) MOD_BUS.post(new RegisterEvent(registry));
        MOD_BUS.post(new EntityAttributeModificationEvent());
        EpicFightMod.loadRegistries(MOD_BUS);
        MOD_BUS.post(new RegisterPayloadHandlersEvent());
        MOD_BUS.post(new FMLCommonSetupEvent());
        if (FMLEnvironment.dist == net.neoforged.api.distmarker.Dist.CLIENT) {
            MOD_BUS.post(new FMLClientSetupEvent());
            Minecraft.getInstance().loadClient(MOD_BUS);
        }
        MOD_BUS.post(new FMLLoadCompleteEvent());
        describe(modId);
        return mod;
    }

    private static void loadConfigs(ModContainer container) {
        // Every config, server ones too, loads here at boot from the config folder, while NeoForge
        // loads server configs for each world when its server starts.
        for (ModConfig config : container.getConfigs()) {
            Path file = FMLPaths.CONFIGDIR.get().resolve(config.getFileName());
            try {
                Files.createDirectories(file.getParent());
                config.getSpec().load(file);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot load config " + file, e);
            }
            report.add("config " + file);
            MOD_BUS.post(new ModConfigEvent.Loading(config));
        }
    }

    private static void describe(String modId) {
        for (Registry<?> registry : BuiltInRegistries.all()) {
            List<String> own = registry.keySet().stream().filter(id -> id.getNamespace().equals(modId)).map(Object::toString).toList();
            if (!own.isEmpty()) report.add(registry.key().location().getPath() + " (" + own.size() + "): " + summary(own));
        }
        List<String> skills = SkillReloadListener.getSkills().stream().map(skill -> skill.getRegistryName().toString())
                .filter(id -> id.startsWith(modId + ":")).toList();
        if (!skills.isEmpty()) report.add("skills (" + skills.size() + "): " + summary(skills));
        List<String> animations = AnimationManager.animations().stream().map(a -> a.registryName().toString())
                .filter(id -> id.startsWith(modId + ":")).toList();
        if (!animations.isEmpty()) report.add("animations (" + animations.size() + "): " + summary(animations));
        AnimationManager.LOAD_ERRORS.forEach(error -> report.add("animation error: " + error));
        List<String> payloads = Network.channels().entrySet().stream().map(e -> e.getKey() + " " + e.getValue()).toList();
        if (!payloads.isEmpty()) report.add("payload types (" + payloads.size() + "): " + String.join(", ", payloads));
        List<String> keys = KeyMapping.all().keySet().stream().filter(name -> name.contains("." + modId + ".")).toList();
        if (!keys.isEmpty()) report.add("key mappings (" + keys.size() + "): " + String.join(", ", keys));
    }

    private static String summary(List<String> names) {
        return names.size() <= 12 ? String.join(", ", names) : String.join(", ", names.subList(0, 12)) + ", ...";
    }

    /** Finds the @Mod and @EventBusSubscriber classes among the compiled classes beside the host. */
    private static void scan(List<Class<?>> mods, List<Class<?>> subscribers) {
        Path root;
        try {
            root = Path.of(Host.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                boolean isMod = bytes.contains(MOD_ANNOTATION), isSubscriber = bytes.contains(SUBSCRIBER_ANNOTATION);
                if (!isMod && !isSubscriber) continue;
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, Host.class.getClassLoader());
                if (type.isAnnotationPresent(Mod.class)) mods.add(type);
                if (type.isAnnotationPresent(EventBusSubscriber.class)) subscribers.add(type);
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot scan the compiled classes in " + root, e);
        }
    }

    /** Starts the integrated server with one level and logs the player in. */
    public static MinecraftServer startServer() {
        if (server != null) throw new IllegalStateException("The server is already running");
        server = new MinecraftServer();
        ServerLevel level = server.overworld();
        // ServerStartingEvent comes before RegisterCommandsEvent and the tag load here, while in
        // the game the data packs, commands and tags load before the server starts.
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        TagLoader.reloadAll();
        server.getRecipeManager().reload();
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
        LOOT.clear();
        // Only these three tables pass through LootTableLoadEvent, while the game posts it for
        // every loot table it loads, so listeners aimed at other tables never run here.
        for (String chest : VANILLA_CHESTS) {
            ResourceLocation name = ResourceLocation.withDefaultNamespace("chests/" + chest);
            LOOT.put(name, NeoForge.EVENT_BUS.post(new LootTableLoadEvent(name, LootTable.empty())).getTable());
        }

        player = new ServerPlayer(level, "Player");
        player.setPos(0.5, Level.GROUND_Y, 0.5);
        player.setOnGround(true);
        player.connection = new ServerGamePacketListenerImpl(player, message -> CHAT.add(message.getString()));
        level.addFreshEntity(player);

        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer(minecraft.level, "Player");
        minecraft.player.setUUID(player.getUUID());
        minecraft.player.setId(player.getId());
        minecraft.level.addFreshEntity(minecraft.player);
        mirror();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(minecraft.player));
        return server;
    }

    /** The player types a chat command (with or without the slash); returns what the chat showed. */
    public static List<String> command(String line) {
        int before = CHAT.size();
        String input = line.startsWith("/") ? line.substring(1) : line;
        // The permission level is always 4 here, while in the game it follows the player's op
        // level or the world's cheats setting.
        CommandSourceStack source = new CommandSourceStack(player, 4, message -> CHAT.add(message.getString()));
        try {
            server.getCommands().getDispatcher().execute(input, source);
        } catch (CommandSyntaxException e) {
            CHAT.add(e.getMessage());
        }
        return new ArrayList<>(CHAT.subList(before, CHAT.size()));
    }

    /** One game tick: the server with its entities, then the client. */
    public static void tick() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity.isRemoved()) {
                    level.removeEntity(entity);
                    continue;
                }
                tickEntity(entity);
            }
            level.advanceTime();
        }
        server.advanceTick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        mirror();
        mirrorEntities();
        Minecraft minecraft = Minecraft.getInstance();
        for (Entity entity : minecraft.level.getAllEntities()) EpicFightCapabilities.tickEntity(entity);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        minecraft.level.advanceTime();
        minecraft.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    private static void tickEntity(Entity entity) {
        if (((Event) NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity))) instanceof net.neoforged.bus.api.ICancellableEvent c && c.isCanceled()) return;
        if (entity instanceof Player p) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
        entity.tick();
        EpicFightCapabilities.tickEntity(entity);
        if (entity instanceof Player p) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
    }

    /** The client's copy of the player follows the server's: position, motion, facing and held items. */
    private static void mirror() {
        LocalPlayer local = Minecraft.getInstance().player;
        if (local == null || player == null) return;
        local.setPos(player.position());
        local.setDeltaMovement(player.getDeltaMovement());
        local.setYRot(player.getYRot());
        local.setXRot(player.getXRot());
        local.setOnGround(player.onGround());
        for (InteractionHand hand : InteractionHand.values()) {
            local.setItemInHand(hand, player.getItemInHand(hand));
        }
    }

    /**
     * The client's copies of the server's other entities, as entity spawn and data packets would keep them:
     * made from their type with the same id and UUID, moved and given the changed synced data each tick,
     * then ticked; dropped when the server's entity is gone.
     */
    private static void mirrorEntities() {
        ClientLevel client = Minecraft.getInstance().level;
        java.util.Set<Integer> live = new java.util.HashSet<>();
        for (Entity entity : server.overworld().getAllEntities()) {
            if (entity instanceof Player || entity.isRemoved()) continue;
            live.add(entity.getId());
            Entity copy = client.getEntity(entity.getId());
            if (copy == null) {
                copy = entity.getType().create(client);
                if (copy == null) continue;
                copy.setId(entity.getId());
                copy.setUUID(entity.getUUID());
                copy.getEntityData().assignValues(entity.getEntityData().getNonDefaultValues());
                client.addFreshEntity(copy);
            } else {
                var changed = entity.getEntityData().packDirty();
                if (changed != null) copy.getEntityData().assignValues(changed);
            }
            copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
            copy.setDeltaMovement(entity.getDeltaMovement());
            copy.tick();
        }
        for (Entity copy : client.getAllEntities()) {
            if (!(copy instanceof Player) && !live.contains(copy.getId())) client.removeEntity(copy);
        }
    }

    /** The player right-clicks with the item in the hand: the server uses it, as its use-item packet would. */
    public static InteractionResult useItem(InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        InteractionResultHolder<ItemStack> result = held.getItem().use(player.level(), player, hand);
        if (result.getObject() != held) player.setItemInHand(hand, result.getObject());
        return result.getResult();
    }

    /** The player clicks attack with nothing in reach: Epic Fight turns it into a basic attack on the server. */
    public static void attack() {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch != null) patch.performComboAttack();
    }

    /** The tooltip the client shows for a stack: its name, the item's own lines, then the mods' (ItemTooltipEvent). */
    public static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        lines.add(stack.getHoverName());
        stack.getItem().appendHoverText(stack, net.minecraft.world.item.Item.TooltipContext.EMPTY, lines, net.minecraft.world.item.TooltipFlag.NORMAL);
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, Minecraft.getInstance().player, lines));
        return lines.stream().map(Component::getString).toList();
    }

    /** The config file is edited and reloaded: the spec reads it again and the mod hears ModConfigEvent.Reloading. */
    public static void reloadConfig(String fileName) {
        for (ModContainer container : ModList.get().containers()) {
            for (ModConfig config : container.getConfigs()) {
                if (!config.getFileName().equals(fileName)) continue;
                try {
                    config.getSpec().load(FMLPaths.CONFIGDIR.get().resolve(fileName));
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot reload config " + fileName, e);
                }
                MOD_BUS.post(new ModConfigEvent.Reloading(config));
            }
        }
    }

    /** Logs the player out and stops the server. */
    public static void stopServer() {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.discard();
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(Minecraft.getInstance().player));
        Minecraft.getInstance().player = null;
        Minecraft.getInstance().level = null;
        server = null;
        player = null;
    }

    public static void main(String[] args) throws IOException {
        boot();
        report.forEach(line -> System.out.println("[load] " + line));
        startServer();
        System.out.println("[server] started; " + player.getScoreboardName() + " joined at " + player.position());
        List<String> commands = server.getCommands().getDispatcher().getRoots().stream().map(root -> "/" + root.getLiteral()).toList();
        if (!commands.isEmpty()) System.out.println("[server] commands: " + String.join(", ", commands));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            int before = CHAT.size();
            command(line);
            tick(20);
            CHAT.subList(before, CHAT.size()).forEach(text -> System.out.println("[chat] " + text));
        }
        stopServer();
        System.out.println("[server] stopped");
    }
}
