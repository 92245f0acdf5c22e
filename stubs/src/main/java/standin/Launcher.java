// Stand-in for the Forge server/client launcher: loads the mod found through META-INF/mods.toml as
// Forge does (constructor with its mod bus, event bus subscribers, registry events, configs, setup
// events, commands), loads or creates the world in the run directory, then reads console lines.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.research.ILocalResearch;
import com.minecolonies.core.MineColonies;
import com.minecolonies.core.colony.buildings.modules.EntityListModule;
import com.minecolonies.core.colony.buildings.modules.GuardBuildingModule;
import com.minecolonies.core.event.ClientRegistryHandler;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.mojang.brigadier.CommandDispatcher;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.item.SpellBook;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

/**
 * Loads mods found through META-INF/mods.toml files on the system class path, where Forge reads
 * mod jars from the mods folder, and then serves a console that takes its own lines as well as
 * server commands.
 */
public final class Launcher {
    private static final String MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    /** The registries, in the order Forge fires their RegisterEvent. */
    private static final List<ResourceLocation> REGISTRIES = List.of(new ResourceLocation("minecolonies", "jobs"),
        new ResourceLocation("minecolonies", "guardtypes"), new ResourceLocation("minecolonies", "equipmenttypes"),
        new ResourceLocation("minecolonies", "buildings"));
    private final Path worldDir;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<String, ServerPlayer> players = new HashMap<>();
    private MinecraftServer server;

    private Launcher(final Path runDir) {
        this.worldDir = runDir.resolve("world");
    }

    public static void main(final String[] args) throws Exception {
        final List<String> flags = List.of(args);
        final int dirIndex = flags.indexOf("--dir");
        final Launcher launcher = start(Paths.get(dirIndex >= 0 ? args[dirIndex + 1] : "run"), flags.contains("--client"));
        final BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.trim().equals("stop")) {
                break;
            }
            launcher.execute(line.trim());
        }
        launcher.save();
        System.out.println("Server stopped");
    }

    /** Loads the mods and the world, as a Forge server (or client, with client set) starts. */
    public static Launcher start(final Path runDir, final boolean client) throws Exception {
        final Launcher launcher = new Launcher(runDir);
        System.out.println("Starting stand-in " + (client ? "client" : "server") + " in " + runDir.toAbsolutePath());
        IronsSpellbooks.init();
        final IEventBus hostBus = new IEventBus();
        MineColonies.init(hostBus);

        final List<IEventBus> modBuses = new ArrayList<>();
        for (final URL modsToml : Collections.list(ClassLoader.getSystemResources("META-INF/mods.toml"))) {
            final List<ClassNode> classes = readModClasses(modsToml);
            final Config toml;
            try (InputStream in = modsToml.openStream()) {
                toml = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            for (final Config mod : toml.<List<Config>>get("mods")) {
                final String modId = mod.get("modId");
                final IEventBus modBus = new IEventBus();
                modBuses.add(modBus);
                FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
                ModLoadingContext.get().activeModId = modId;
                for (final ClassNode node : classes) {
                    final AnnotationNode annotation = annotation(node, MOD_ANNOTATION);
                    if (annotation != null && modId.equals(value(annotation, "value", null))) {
                        System.out.println("Constructing mod " + modId + " (" + node.name.replace('/', '.') + ")");
                        Class.forName(node.name.replace('/', '.')).getConstructor().newInstance();
                    }
                }
                for (final ClassNode node : classes) {
                    final AnnotationNode subscriber = annotation(node, SUBSCRIBER_ANNOTATION);
                    if (subscriber == null || !modId.equals(value(subscriber, "modid", modId))) {
                        continue;
                    }
                    final List<?> dists = value(subscriber, "value", List.of(List.of("", "CLIENT"), List.of("", "DEDICATED_SERVER")));
                    if (dists.stream().anyMatch(dist -> ((List<?>) dist).get(1).equals(client ? "CLIENT" : "DEDICATED_SERVER"))) {
                        final List<?> bus = value(subscriber, "bus", List.of("", "FORGE"));
                        (bus.get(1).equals("MOD") ? modBus : MinecraftForge.EVENT_BUS).register(Class.forName(node.name.replace('/', '.')));
                    }
                }
            }
        }
        // Forge fires RegisterEvent for every registry, vanilla ones included; here only the four
        // keys in REGISTRIES get one.
        for (final ResourceLocation registry : REGISTRIES) {
            hostBus.post(new RegisterEvent(registry));
            modBuses.forEach(bus -> bus.post(new RegisterEvent(registry)));
        }
        for (final ModConfig config : ModLoadingContext.get().configs) {
            // Every config type is read from run/config here, whereas Forge keeps SERVER configs
            // in the world's serverconfig folder, loads them when the server starts, and never
            // loads CLIENT configs on a dedicated server.
            final Path file = runDir.resolve("config").resolve(config.getFileName());
            Files.createDirectories(file.getParent());
            final boolean existed = Files.exists(file);
            final CommentedFileConfig fileConfig = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build();
            fileConfig.load();
            final int corrected = config.spec().correct(fileConfig);
            if (!existed || corrected > 0) {
                fileConfig.save();
            }
            config.spec().setConfig(fileConfig);
            System.out.println((existed ? "Loaded config " : "Created config ") + file + (corrected > 0 && existed ? " (" + corrected + " values corrected)" : ""));
        }
        modBuses.forEach(bus -> bus.post(new FMLCommonSetupEvent()));
        if (client) {
            modBuses.forEach(bus -> bus.post(new FMLClientSetupEvent()));
            // Only AddLayers is posted here, while a Forge client also fires
            // EntityRenderersEvent.RegisterRenderers and RegisterLayerDefinitions before it.
            modBuses.forEach(bus -> bus.post(new EntityRenderersEvent.AddLayers(new EntityModelSet(ClientRegistryHandler.LAYERS))));
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(launcher.dispatcher));

        launcher.server = new MinecraftServer(launcher.worldDir);
        final Path colonies = launcher.worldDir.resolve("colonies.dat");
        if (Files.exists(colonies)) {
            IColonyManager.getInstance().load(CompoundTag.readFile(colonies), launcher.level());
            System.out.println("Loaded world " + launcher.worldDir + " with " + IColonyManager.getInstance().getColonies().size() + " colonies");
        } else {
            System.out.println("Created world " + launcher.worldDir);
        }
        return launcher;
    }

    public ServerLevel level() {
        return server.m_129783_();
    }

    public void save() throws IOException {
        IColonyManager.getInstance().save().writeFile(worldDir.resolve("colonies.dat"));
        server.save();
        System.out.println("Saved world " + worldDir);
    }

    /** Runs one console line and prints what it did. */
    public void execute(final String line) {
        final String[] a = line.split("\\s+");
        try {
            switch (a[0]) {
                case "as" -> runCommand(line.substring(line.indexOf('/') + 1), player(a[1]));
                case "player" -> {
                    final ServerPlayer player = new ServerPlayer(level(), a[1]);
                    player.m_6034_(d(a[2]), d(a[3]), d(a[4]));
                    level().m_7967_(player);
                    players.put(a[1], player);
                    System.out.println("Placed player " + a[1] + " at " + player.m_20183_());
                }
                case "colony" -> {
                    final IColony colony = IColonyManager.getInstance().createColony(level(), pos(a, 2), a[1]);
                    System.out.println("Created " + colony + " at " + colony.getCenter());
                }
                case "building" -> System.out.println("Added " + IColonyManager.getInstance().addBuilding(colony(a[1]), id(a[2], "minecolonies"),
                    pos(a, 4), Integer.parseInt(a[3])) + " to colony " + a[1]);
                case "citizen" -> {
                    final IColony colony = colony(a[1]);
                    final ICitizenData citizen = IColonyManager.getInstance().addCitizen(colony, colony.citizens.size() + 1, a[2], d(a[3]), d(a[4]), d(a[5]));
                    if (a.length > 6) {
                        citizen.getEntity().m_21153_(Float.parseFloat(a[6]));
                    }
                    System.out.println("Added citizen " + citizen.getId() + " (" + a[2] + ") to colony " + a[1] + " with health " + citizen.getEntity().m_21223_());
                }
                case "hire" -> {
                    final ICitizenData citizen = citizen(a[1], a[2]);
                    final GuardBuildingModule module = building(a[1], a, 3).getModuleMatching(GuardBuildingModule.class,
                        guard -> guard.getGuardType().getRegistryName().m_135815_().equals(a[6]));
                    if (module == null) {
                        System.out.println("No " + a[6] + " guard module in that building");
                    } else {
                        System.out.println(module.assignCitizen(citizen) ? "Hired " + citizen.getName() + " as " + a[6] : "Hiring " + citizen.getName() + " as " + a[6] + " was refused");
                    }
                }
                case "ignore" -> {
                    building(a[1], a, 2).getModuleMatching(EntityListModule.class, list -> list.getId().equals("hostiles")).addEntity(id(a[5], "minecraft"));
                    System.out.println("Guards of that building now ignore " + id(a[5], "minecraft"));
                }
                case "give" -> give(citizen(a[1], a[2]), a);
                case "spawn" -> {
                    final LivingEntity monster = a[1].equals("skeleton") ? new Skeleton(level()) : new Zombie(level());
                    monster.m_6034_(d(a[2]), d(a[3]), d(a[4]));
                    level().m_7967_(monster);
                    System.out.println("Spawned " + describe(monster));
                }
                case "research" -> research(a);
                // The world does not tick on its own 20 times a second as a server does; only this
                // line advances it, by the given count, all at once.
                case "tick" -> tick(Integer.parseInt(a[1]));
                case "list" -> level().getEntities().forEach(entity -> System.out.println(describe(entity)));
                case "requests" -> colony(a[1]).getRequestManager().requests.values().forEach(request -> System.out.println(
                    "Request " + request.getId().getIdentifier().toString().substring(0, 8) + " by " + request.getRequester().getName() + " "
                        + request.getState() + ": " + request.getRequest()));
                case "save" -> save();
                default -> {
                    // Only a line with a leading slash reaches the dispatcher, whereas the vanilla
                    // server console runs a line as a command with or without the slash.
                    if (line.startsWith("/")) {
                        runCommand(line.substring(1), new CommandSourceStack(null, 4));
                    } else {
                        System.out.println("Unknown command. Commands: /<command>, as <player> /<command>, player, colony, building, citizen, hire, "
                            + "ignore, give, spawn, research, tick, list, requests, save, stop");
                    }
                }
            }
        } catch (RuntimeException | IOException e) {
            System.out.println("Error: " + e);
        }
    }

    private void runCommand(final String command, final CommandSourceStack source) {
        try {
            dispatcher.execute(command, source);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    private CommandSourceStack player(final String name) {
        final ServerPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name);
        }
        // Every player source gets permission level 2 here, while a vanilla server gives
        // non-operators 0 and operators the op-permission-level, 4 by default.
        return new CommandSourceStack(player, 2);
    }

    /** give colony citizen item [spell:level ...]: a spell book gets the listed spells in its container. */
    private void give(final ICitizenData citizen, final String[] a) {
        final ResourceLocation itemId = id(a[3], "minecraft");
        final Item item = BuiltInRegistries.f_257033_.m_7745_(itemId);
        if (item == null) {
            throw new IllegalArgumentException("Unknown item " + itemId);
        }
        final ItemStack stack = new ItemStack(item);
        if (item instanceof SpellBook book) {
            final ISpellContainer container = ISpellContainer.create(book.getMaxSpellSlots());
            for (int i = 4; i < a.length; i++) {
                final String[] spell = a[i].split(":");
                if (!container.addSpell(SpellRegistry.getSpell("irons_spellbooks:" + spell[0]), Integer.parseInt(spell[1]))) {
                    throw new IllegalArgumentException("Spell " + a[i] + " does not fit in the book");
                }
            }
            container.save(stack);
        }
        citizen.getEntity().getInventoryCitizen().insert(stack);
        System.out.println("Gave " + itemId + " " + (a.length > 4 ? List.of(a).subList(4, a.length) + " " : "") + "to " + citizen.getName());
    }

    /** research finish|reset colony id: the id must be defined by a research file on the class path. */
    private void research(final String[] a) {
        final ResourceLocation id = id(a[3], "minecolonies");
        if (ClassLoader.getSystemResource("data/" + id.m_135827_() + "/researches/" + id.m_135815_() + ".json") == null) {
            System.out.println("Unknown research " + id);
            return;
        }
        final IColony colony = colony(a[2]);
        if (a[1].equals("finish")) {
            colony.getResearchManager().getResearchTree().finishResearch(id);
        } else {
            colony.getResearchManager().getResearchTree().attemptResetResearch(null, colony, new ILocalResearch(id));
        }
        System.out.println("Research " + id + " " + (a[1].equals("finish") ? "finished" : "reset") + " in colony " + a[2]);
    }

    /** Runs the ticks and prints each change of health, each arrival and each removal. */
    private void tick(final int count) {
        for (int i = 0; i < count; i++) {
            final Map<Entity, Float> before = new HashMap<>();
            level().getEntities().forEach(entity -> before.put(entity, entity instanceof LivingEntity living ? living.m_21223_() : 0F));
            level().tick();
            final long time = level().m_46467_();
            for (final Entity entity : level().getEntities()) {
                if (!before.containsKey(entity)) {
                    System.out.println("t=" + time + " joined: " + describe(entity));
                } else if (entity instanceof LivingEntity living && living.m_21223_() != before.get(entity)) {
                    System.out.println("t=" + time + " " + name(entity) + " health " + before.get(entity) + " -> " + living.m_21223_());
                }
            }
            before.keySet().stream().filter(entity -> !entity.m_6084_())
                .forEach(entity -> System.out.println("t=" + time + " " + name(entity) + " died"));
        }
        System.out.println("Ran " + count + " ticks, game time " + level().m_46467_());
    }

    private static String name(final Entity entity) {
        return entity.m_7755_().getString() + "#" + entity.m_20148_().toString().substring(0, 4);
    }

    private static String describe(final Entity entity) {
        final StringBuilder text = new StringBuilder(name(entity)).append(" ").append(entity.getTypeName())
            .append(String.format(Locale.ROOT, " at %.1f %.1f %.1f", entity.m_20185_(), entity.m_20186_(), entity.m_20189_()));
        if (entity instanceof LivingEntity living) {
            text.append(" health ").append(living.m_21223_()).append("/").append(living.m_21233_())
                .append(" holding ").append(living.m_21120_(InteractionHand.MAIN_HAND));
            if (!living.effects.isEmpty()) {
                text.append(" effects ").append(living.effects);
            }
        }
        if (entity instanceof EntityCitizen citizen) {
            final ICitizenData data = citizen.getCitizenData();
            text.append(" job ").append(data.getJob() == null ? "none" : data.getJob().getClass().getSimpleName() + " (model " + data.getJob().getModel() + ")")
                .append(" status ").append(data.getJobStatus()).append(" inventory [");
            for (int slot = 0; slot < citizen.getInventoryCitizen().getSlots(); slot++) {
                if (!citizen.getInventoryCitizen().getStackInSlot(slot).m_41619_()) {
                    text.append(citizen.getInventoryCitizen().getStackInSlot(slot)).append(";");
                }
            }
            text.append("]");
        }
        return text.toString();
    }

    private IColony colony(final String id) {
        final IColony colony = IColonyManager.getInstance().getColonyByWorld(Integer.parseInt(id), level());
        if (colony == null) {
            throw new IllegalArgumentException("No colony " + id);
        }
        return colony;
    }

    private ICitizenData citizen(final String colonyId, final String citizenId) {
        return colony(colonyId).citizens.stream().filter(citizen -> citizen.getId() == Integer.parseInt(citizenId)).findFirst()
            .orElseThrow(() -> new IllegalArgumentException("No citizen " + citizenId));
    }

    private IBuilding building(final String colonyId, final String[] a, final int at) {
        final IBuilding building = colony(colonyId).getBuildingManager().getBuildings().get(pos(a, at));
        if (building == null) {
            throw new IllegalArgumentException("No building at " + pos(a, at));
        }
        return building;
    }

    private static BlockPos pos(final String[] a, final int at) {
        return new BlockPos(Integer.parseInt(a[at]), Integer.parseInt(a[at + 1]), Integer.parseInt(a[at + 2]));
    }

    private static double d(final String value) {
        return Double.parseDouble(value);
    }

    private static ResourceLocation id(final String value, final String namespace) {
        return new ResourceLocation(value.contains(":") ? value : namespace + ":" + value);
    }

    /** The classes beside a mods.toml, in its folder or jar, read with ASM so that none is loaded. */
    private static List<ClassNode> readModClasses(final URL modsToml) throws Exception {
        final List<ClassNode> nodes = new ArrayList<>();
        if (modsToml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) modsToml.openConnection()).getJarFile()) {
                for (final JarEntry entry : Collections.list(jar.entries())) {
                    if (entry.getName().endsWith(".class")) {
                        nodes.add(node(jar.getInputStream(entry)));
                    }
                }
            }
        } else {
            try (Stream<Path> files = Files.walk(Paths.get(modsToml.toURI()).getParent().getParent())) {
                for (final Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                    nodes.add(node(Files.newInputStream(file)));
                }
            }
        }
        return nodes;
    }

    private static ClassNode node(final InputStream in) throws IOException {
        try (in) {
            final ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            return node;
        }
    }

    private static AnnotationNode annotation(final ClassNode node, final String descriptor) {
        return node.visibleAnnotations == null ? null
            : node.visibleAnnotations.stream().filter(annotation -> annotation.desc.equals(descriptor)).findFirst().orElse(null);
    }

    /** An annotation value; an enum is read as [descriptor, name], an enum array as a list of those. */
    @SuppressWarnings("unchecked")
    private static <T> T value(final AnnotationNode annotation, final String name, final T fallback) {
        for (int i = 0; annotation.values != null && i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(name)) {
                final Object value = annotation.values.get(i + 1);
                if (value instanceof List<?> list) {
                    return (T) list.stream().map(element -> element instanceof String[] enumValue ? List.of(enumValue) : element).toList();
                }
                return (T) (value instanceof String[] enumValue ? List.of(enumValue) : value);
            }
        }
        return fallback;
    }
}
