// Stand-in for the host: NeoForge's generated config screen, which lists each entry of the mod's
// registered config specs with its comment and current value.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;

public class ConfigurationScreen extends Screen {
    private final List<String> entries = new ArrayList<>();

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId() + " configuration"));
        mod.getConfigs().forEach((type, spec) -> spec.getValues().forEach(value ->
                entries.add(type + " " + value.getPath() + " = " + value.get() + "  (" + value.getComment() + ")")));
    }

    public List<String> getEntries() {
        return entries;
    }
}
