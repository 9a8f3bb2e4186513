package torvania.cobbleapi;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

// This class will not load on dedicated servers. Accessing client side code from here is safe.
@Mod(value = cobbleapi.MODID, dist = Dist.CLIENT)
// You can use EventBusSubscriber to automatically register all static methods in the class annotated with @SubscribeEvent
@EventBusSubscriber(modid = cobbleapi.MODID, value = Dist.CLIENT)
public class cobbleapiClient
{
    public cobbleapiClient(ModContainer container)
    {
        // Lets the mod list open NeoForge's generated screen for editing this mod's config.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    /**
     * Kept static because EventBusSubscriber registers only static methods.
     */
    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event)
    {
        cobbleapi.LOGGER.info("CobbleAPI client initialisé.");
    }
}
